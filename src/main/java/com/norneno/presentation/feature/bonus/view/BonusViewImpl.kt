/*
 * Shows the client's bonus history and asks its owner for the data through two callbacks. The
 * owner answers with showBonuses for a first page, appendBonuses for a next page, or onLoadError.
 * The refresh method asks for the first page. The adapter's end listener asks for the next page,
 * passing the last item's id as the cursor. The loaded flag turns true at the first shown page, so
 * shouldRefresh tells the owner whether a first load is still owed.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bonus.adapter.BonusAdapter
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R

// The bonus history (after the layout's toolbar): a page at a time, the next one at the list's end; pull to refresh
class BonusViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    private var onLoad: ((limit: Int, progress: Boolean, cache: Boolean, silent: Boolean) -> Unit)? = null
    private var onLoadMore: ((limit: Int, lastId: String) -> Unit)? = null
    private var loaded = false

    private val adapter = BonusAdapter().apply {
        // Nothing is asked for when there is no last item or it has no id; the page size comes
        // from the adapter.
        setOnEndReachedListener { last -> last?.id?.let { onLoadMore?.invoke(getPageSize(), it) } }
    }
    private val messageView = TextView(context).apply { visibility = View.GONE }
    private val swipe = SwipeRefreshLayout(context).apply {
        addView(RecyclerView(context).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        })
        // A pull gives refresh(false), so onLoad receives (pageSize, false, false, true): no
        // progress, no cache, silent.
        setOnRefreshListener { refresh(false) }
    }

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Adding the views here rather than in init puts them after the inflated children, with
        // the message first, above the list.
        addView(messageView)
        addView(swipe, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setOnLoadBonusesListener(listener: (limit: Int, progress: Boolean, cache: Boolean, silent: Boolean) -> Unit) {
        onLoad = listener
    }

    fun setOnLoadMoreListener(listener: (limit: Int, lastId: String) -> Unit) {
        onLoadMore = listener
    }

    /**
     * Stays true until some first page is shown; an error leaves it true.
     */
    fun shouldRefresh(): Boolean = !loaded

    // The first page: with the progress shown (and a cached answer first), or pulled for, silently
    fun refresh(progress: Boolean) {
        // The one flag is passed as both progress and cache, and negated as silent: refresh(true)
        // gives (pageSize, true, true, false).
        onLoad?.invoke(adapter.getPageSize(), progress, progress, !progress)
    }

    fun showBonuses(response: ClientBonusesResponse) {
        loaded = true
        swipe.isRefreshing = false
        adapter.setItems(response.data.orEmpty())
        // An empty first page shows the empty text; a non-empty one hides any earlier message,
        // such as a load error.
        showMessage(if (adapter.getDataSize() == 0) R.string.bonus_empty else null)
    }

    fun appendBonuses(response: ClientBonusesResponse) {
        // Appending changes neither the message nor loaded.
        adapter.appendItems(response.data.orEmpty())
    }

    fun onLoadError() {
        swipe.isRefreshing = false
        // With items already shown, an error only stops the spinner and keeps the list.
        if (adapter.getDataSize() == 0) showMessage(R.string.error_loading_bonuses)
    }

    private fun showMessage(textRes: Int?) {
        messageView.text = textRes?.let { StringResources.getString(it) }
        messageView.visibility = if (textRes == null) View.GONE else View.VISIBLE
    }

    override fun showProgress() {
        swipe.isRefreshing = true
    }

    override fun hideProgress() {
        swipe.isRefreshing = false
    }
}
