/*
 * Drives the feedback form inflated from layout. Review types become radio buttons once inflation
 * ends, and orders awaiting a review arrive later through setOrderResponse. The chosen type, order
 * and attached file are kept in fields rather than read back from the views. Clicks go to the
 * listeners given in bindSendItem, and each call replaces them. resetView returns fields and views
 * to empty together.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.bindView
import app.dialogs.hide
import app.dialogs.show
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.File

// The send form, the list's first row: the comment, its type, the order reviewed and an optional photo
class SendFeedbackItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    private val comment by bindView<EditText>(R.id.send_feedback_comment)
    private val types by bindView<RadioGroup>(R.id.send_feedback_types)
    private val orders by bindView<RadioGroup>(R.id.send_feedback_orders)
    private val attach by bindView<TextView>(R.id.send_feedback_attach)
    private val send by bindView<View>(R.id.send_feedback_send)
    private val progress by bindView<View>(R.id.send_feedback_progress)

    private var type: FeedBackType? = null
    private var orderId: String? = null
    private var image: File? = null
    private var recyclerView: RecyclerView? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Buttons are added once inflation has finished, so the RadioGroup from the layout is
        // present; each type's button stores its own type when checked.
        FeedBackType.values().forEach { type -> types.addView(choice(StringResources.getString(type.title)) { this.type = type }) }
        // Sets the attach label's initial text.
        setImage(null)
    }

    private fun choice(title: String, onChecked: () -> Unit) = RadioButton(context).apply {
        text = title
        // Only a check fires the callback; unchecking leaves the stored choice, so clearing a
        // group also needs the field reset, as resetView does.
        setOnCheckedChangeListener { _, checked -> if (checked) onChecked() }
    }

    fun bindSendItem(
        attachListener: ((Boolean) -> Unit)?,
        sendListener: ((String, FeedBackType?, File?, String?) -> Unit)?,
        recyclerView: RecyclerView?
    ) {
        this.recyclerView = recyclerView
        // The listener receives whether an image is attached at the time of the click.
        attach.setOnClickListener { attachListener?.invoke(image != null) }
        // The comment is trimmed. Type, image and orderId may be null and are passed as they are.
        send.setOnClickListener { sendListener?.invoke(comment.text.toString().trim(), type, image, orderId) }
    }

    // The orders awaiting a review, the chosen one kept while it still awaits
    fun setOrderResponse(response: OrderFeedBackResponse?) {
        // The choice is saved and then cleared. Checking the matching new button sets orderId
        // again through its listener, so an order missing from the response ends with no
        // selection.
        val chosen = orderId
        orderId = null
        orders.removeAllViews()
        // A null response or null data leaves the group empty.
        response?.data.orEmpty().forEach { order ->
            val title = StringResources.getString(R.string.feedback_order).format(order.number)
            orders.addView(choice(title) { orderId = order.id }.apply { isChecked = order.id == chosen })
        }
    }

    fun setImage(image: File?) {
        this.image = image
        attach.text = if (image == null) StringResources.getString(R.string.feedback_attach_image)
        else StringResources.getString(R.string.feedback_image_attached).format(image.name)
    }

    // An empty form, scrolled into view
    fun resetView() {
        comment.text = null
        types.clearCheck()
        type = null
        orders.clearCheck()
        orderId = null
        setImage(null)
        // The form is the list's first row, so scrolling to position 0 brings it into view.
        recyclerView?.scrollToPosition(0)
    }

    override fun showProgress() {
        progress.show()
        send.isEnabled = false
    }

    override fun hideProgress() {
        progress.hide()
        send.isEnabled = true
    }
}
