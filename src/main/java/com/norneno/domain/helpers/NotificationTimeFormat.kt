/*
 * Supplies the notification time format string as a function object, reading it through
 * StringResources on each call.
 */
package com.norneno.domain.helpers

import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R

internal object NotificationTimeFormat : () -> String {
    override fun invoke(): String {
        return StringResources.getString(R.string.notification_time_format)
    }
}
