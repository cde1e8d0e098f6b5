package com.norneno.domain.helpers

import app.common.utils.Strings
import ru.NorneNo.KemerovoHoshiboshi.R

internal object NotificationTimeFormat : () -> String {
    override fun invoke(): String {
        return Strings.getString(R.string.notification_time_format)
    }
}
