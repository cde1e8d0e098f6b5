/*
 * Shows the review list and forwards the owner's calls to the adapter: showFeedBacks replaces the
 * items and showFeedBackPage appends them. The send, attach, image and form calls also go to the
 * adapter. The user type is stored on the adapter, so a view given an adapter it had before shows
 * the same tab again. Until setAdapter, and after clear, every call that goes through the adapter
 * does nothing and the type reads as ALL.
 */
package com.norneno.presentation.feature.feedback.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.bindView
import app.dialogs.hide
import app.dialogs.show
import app.feedback.adapter.FeedBackAdapter
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.File

// Whose reviews the list shows
enum class UserType(@StringRes val title: Int) {
    ALL(R.string.feedback_all),
    MINE(R.string.feedback_mine)
}

/**
 * The reviews screen: the choice of the user type over the list, whose first row is the send form;
 * the first page is asked for when the loader is set and when the user type changes, the next ones
 * when the list's end is reached.
 */
class FeedBackView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    private val list by bindView<RecyclerView>(R.id.feedback_list)
    private val progress by bindView<View>(R.id.feedback_progress)
    private val userTypes by bindView<RadioGroup>(R.id.feedback_user_types)

    private var adapter: FeedBackAdapter? = null
    private var onLoadMore: ((UserType, Int, Boolean, Boolean, Boolean) -> Unit)? = null
    private var onPageRequest: ((UserType, Int, String) -> Unit)? = null

    /**
     * Falls back to ALL while no adapter is set.
     */
    private val userType: UserType get() = adapter?.userType ?: UserType.ALL

    // The adapter outlives the view: its user type and its end listener (added once) are kept
    fun setAdapter(adapter: FeedBackAdapter?) {
        // A null argument keeps the earlier adapter and adds no buttons.
        this.adapter = adapter ?: return
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // A null type marks an adapter not set up before, so a returning adapter keeps its type
        // and gets no second end listener.
        if (adapter.userType == null) {
            adapter.userType = UserType.ALL
            // The type is read when the end is reached, so after a tab change the next pages
            // follow the new type; the last item's id is the cursor.
            adapter.setOnEndReachedListener { last ->
                if (last != null) onPageRequest?.invoke(adapter.userType ?: UserType.ALL, adapter.getPageSize(), last.id)
            }
        }
        // One radio button per UserType, in enum order; the adapter's current type starts checked.
        UserType.values().forEach { type ->
            userTypes.addView(RadioButton(context).apply {
                text = StringResources.getString(type.title)
                isChecked = type == adapter.userType
                // The listener is attached after isChecked, so the starting check does not trigger
                // a load.
                setOnCheckedChangeListener { _, checked -> if (checked) selectUserType(type) }
            })
        }
    }

    private fun selectUserType(type: UserType) {
        val adapter = adapter ?: return
        adapter.userType = type
        // The old tab's items are dropped before its first page is asked for; choosing MINE gives
        // onLoadMore(MINE, pageSize, true, false, true).
        adapter.setItems(null)
        onLoadMore?.invoke(type, adapter.getPageSize(), true, false, true)
    }

    fun setOnLoadMoreListener(listener: (UserType, Int, Boolean, Boolean, Boolean) -> Unit) {
        onLoadMore = listener
        // Setting the loader asks for the first page at once, unless the adapter already holds
        // items; with no adapter the size is 0.
        if (!hasData()) listener(userType, adapter?.getPageSize() ?: 0, true, true, false)
    }

    fun setOnPageRequestListener(listener: (UserType, Int, String) -> Unit) {
        onPageRequest = listener
    }

    fun setOnSendListener(listener: (String, FeedBackType?, File?, String?) -> Unit) {
        adapter?.sendListener = listener
    }

    fun setOnAttachListener(listener: (Boolean) -> Unit) {
        adapter?.attachChangedListener = listener
    }

    /**
     * False when there is no adapter.
     */
    fun hasData(): Boolean = adapter?.getItems()?.isNotEmpty() == true

    // The first page again, from the server
    fun reload(clearList: Boolean) {
        if (clearList) adapter?.setItems(null)
        // reload(true) empties the list and passes (type, size, true, false, true), as a tab
        // change does; reload(false) keeps the items and passes false for all three flags.
        onLoadMore?.invoke(userType, adapter?.getPageSize() ?: 0, clearList, false, clearList)
    }

    fun showFeedBacks(response: FeedBackResponse) {
        adapter?.setItems(response.data.orEmpty())
    }

    fun showFeedBackPage(response: FeedBackResponse) {
        adapter?.appendItems(response.data.orEmpty())
    }

    fun showOrderFeedBack(response: OrderFeedBackResponse) {
        adapter?.bindOrderResponse(response)
    }

    fun setImage(image: File?) {
        adapter?.attachImage(image)
    }

    fun resetForm() {
        adapter?.resetSendItemView()
    }

    // The view is gone: the list lets the adapter go
    fun clear() {
        // After this, every forwarding method does nothing until setAdapter is called again.
        list.adapter = null
        adapter = null
    }

    override fun showProgress() = progress.show()

    override fun hideProgress() = progress.hide()
}
