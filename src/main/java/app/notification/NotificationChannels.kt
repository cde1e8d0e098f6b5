package app.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import ru.NorneNo.KemerovoHoshiboshi.R

// The channel the shop's pushes are posted to: Android 8 and newer show none without it
object NotificationChannels {

    const val DEFAULT = "shop_default"

    fun create(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(DEFAULT, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
        context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
    }
}
