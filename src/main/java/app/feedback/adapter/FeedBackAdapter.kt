/*
 * Feeds a RecyclerView whose first row is a send-feedback form and whose other rows show the items
 * held by the LoadMoreAdapter base. The base class asks for counts, view types, holders and
 * bindings through the overridden hooks, and each hook allows for the form taking row 0. The
 * form's view is kept when its holder is created, so the fragment can reach it later through the
 * public helpers. The attached RecyclerView is held between attach and detach and is passed to the
 * form each time it binds.
 */
package app.feedback.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.feedback.view.FeedBackItemView
import com.norneno.presentation.feature.feedback.view.SendFeedbackItemView
import com.norneno.presentation.feature.feedback.view.UserType
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.File

class FeedBackAdapter : LoadMoreAdapter<FeedBack, RecyclerView.ViewHolder>() {

    /**
     * Non-null only while attached; the form receives null if it binds before attach or after
     * detach.
     */
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in createItemViewHolder when the form row is inflated and null until then, so
     * resetSendItemView, bindOrderResponse and attachImage do nothing before the form exists.
     */
    var sendItemView: SendFeedbackItemView? = null
        private set
    var attachChangedListener: ((Boolean) -> Unit)? = null
    var sendListener: ((String, FeedBackType?, File?, String?) -> Unit)? = null
    var userType: UserType? = null

    override fun bindItem(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SendFeedbackViewHolder) {
            holder.bind()
        } else if (holder is FeedBackViewHolder) {
            // Row 0 is the form, so adapter position 3 maps to item index 2.
            holder.bind(getItems()[position - 1])
        }
    }

    /**
     * One extra row for the form: with 4 items the base sees 5 rows, and an empty list still shows
     * the form.
     */
    override fun getDataSize(): Int = getItems().size + 1

    // Position 0 holds the send form, the feedback items follow it
    override fun getViewType(position: Int): Int {
        return if (position == 0) TYPE_SEND_FORM else TYPE_FEEDBACK
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The form layout's root must be a SendFeedbackItemView or the cast throws; the view
            // is also stored in sendItemView for the helpers below.
            TYPE_SEND_FORM -> SendFeedbackViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_send_feedback, parent, false)
                    .also { sendItemView = it as SendFeedbackItemView })
            else -> FeedBackViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.list_item_feedback, parent, false))
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    inner class FeedBackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The feedback row layout's root must be a FeedBackItemView; userType is read from the
         * adapter at each bind, so a change shows on the next rebind.
         */
        private val feedBackItemView = itemView as FeedBackItemView

        fun bind(item: FeedBack) {
            feedBackItemView.bind(item, userType)
        }
    }

    inner class SendFeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val sendItemView = itemView as SendFeedbackItemView

        fun bind() {
            sendItemView.bindSendItem(attachChangedListener, sendListener, recyclerView)
        }
    }

    companion object {
        private const val TYPE_SEND_FORM = 1
        private const val TYPE_FEEDBACK = 2
    }

    fun resetSendItemView() {
        sendItemView?.resetView()
    }

    fun bindOrderResponse(response: OrderFeedBackResponse?) {
        sendItemView?.setOrderResponse(response)
    }

    fun attachImage(image: File?) {
        sendItemView?.setImage(image)
    }
}
