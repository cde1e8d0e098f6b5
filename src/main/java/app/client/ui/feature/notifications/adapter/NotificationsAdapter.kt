/*
 * Binds each Notification to a row inflated from list_item_notification, whose root is cast to
 * NotificationItemView and filled through showNotification. Item storage and paging come from the
 * LoadMoreAdapter base class, which supplies getItem; this class only implements its
 * createItemViewHolder and bindItem hooks.
 */
package app.client.ui.feature.notifications.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.Notification
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.notification.view.NotificationItemView
import ru.NorneNo.KemerovoHoshiboshi.R

class NotificationsAdapter : LoadMoreAdapter<Notification, NotificationsAdapter.NotificationViewHolder>() {

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        val notificationItem = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_notification, parent, false)
        return NotificationViewHolder(notificationItem)
    }

    override fun bindItem(holder: NotificationViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The cast requires the layout's root to be a NotificationItemView, otherwise it throws
         * ClassCastException when the holder is created.
         */
        private val notificationView = itemView as NotificationItemView

        fun bind(notification: Notification) = notificationView.showNotification(notification)
    }
}
