/*
 * Shows a notification's title, text and time; a null or empty title hides the title line.
 */
package com.norneno.presentation.feature.notification.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.setVisible
import com.norneno.data.dto.Notification
import com.norneno.domain.helpers.NotificationTimeFormat
import ru.NorneNo.KemerovoHoshiboshi.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

// A notification of the list: its title, text and time
class NotificationItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun showNotification(notification: Notification) {
        findViewById<TextView>(R.id.notificationTitle).apply {
            text = notification.title
            setVisible(!notification.title.isNullOrEmpty())
        }
        findViewById<TextView>(R.id.notificationText).text = notification.text
        // The date is taken as seconds and multiplied by 1000 into the milliseconds Date expects,
        // then formatted with NotificationTimeFormat's pattern in the device locale.
        findViewById<TextView>(R.id.notificationTime).text =
            SimpleDateFormat(NotificationTimeFormat(), Locale.getDefault()).format(Date(notification.date * 1000))
    }
}
