/*
 * Builds the app's push notifications: a title and a big-text body, an open intent that starts
 * MainActivity with the push type and target menu item, and a delete intent carrying the push
 * type. Both intents come from buildBaseIntent, which sets the action and the flags that start the
 * activity in a new task.
 */
package app.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.norneno.domain.helpers.StringResources
import app.dialogs.accentColor
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.presentation.feature.main.activity.MainActivity
import ru.NorneNo.KemerovoHoshiboshi.R

class NotificationFactory(private val context: Context) {

    private fun buildDeleteIntent(context: Context, type: PushType): Intent {
        return buildBaseIntent(context, "PUSH_ACTION_DELETE", type)
    }

    private fun createDeletePendingIntent(type: PushType): PendingIntent {
        // Every delete intent uses request code 0, so with FLAG_UPDATE_CURRENT a newer
        // notification's push type replaces the extras of the earlier pending intent.
        return PendingIntent.getBroadcast(context, 0, buildDeleteIntent(context, type), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun buildBaseIntent(context: Context, action: String, type: PushType): Intent {
        return Intent(context, MainActivity::class.java).apply {
            this.action = action
            // NEW_TASK together with CLEAR_TASK clears any existing task before MainActivity
            // starts.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            putExtra("PUSH_TYPE", type)
        }
    }

    private fun buildOpenIntent(context: Context, typeItem: MenuTypeItem, type: PushType): Intent {
        return buildBaseIntent(
            context,
            "PUSH_ACTION_OPEN",
            type
        ).apply {
            putExtra("EXTRA_TYPE_ITEM", typeItem)
        }
    }

    private fun createOpenPendingIntent(item: MenuTypeItem, type: PushType): PendingIntent {
        // The menu item's ordinal is the request code, so notifications for different items keep
        // separate pending intents, while notifications for the same item share and update one.
        return PendingIntent.getActivity(
            context,
            item.ordinal,
            buildOpenIntent(context, item, type),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    // Status bar icon on Lollipop and newer, launcher icon on older versions
    private fun getNotificationIcon(): Int {
        var useWhiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
        return if (useWhiteIcon) R.drawable.ic_push_notification else R.mipmap.ic_icon
    }

    fun buildNotification(
        title: String?,
        text: String?,
        channelId: String,
        menuTypeItem: MenuTypeItem,
        pushType: PushType
    ): Notification {
        return NotificationCompat.Builder(context, channelId).apply {
            // A null title falls back to the app name and null text to an empty string, in both
            // the collapsed and the expanded style.
            setContentTitle(title ?: StringResources.getString(R.string.app_name))
            setContentText(text ?: "")
            setStyle(NotificationCompat.BigTextStyle().bigText(text ?: ""))
            setContentIntent(createOpenPendingIntent(menuTypeItem, pushType))
            setDeleteIntent(createDeletePendingIntent(pushType))
            setColor(context.accentColor())
            setSmallIcon(getNotificationIcon())
            setDefaults(Notification.DEFAULT_ALL)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
        }.build()
    }

}
