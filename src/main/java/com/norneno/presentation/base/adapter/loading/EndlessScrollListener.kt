package com.norneno.presentation.base.adapter.loading

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

// Items asked of the server per page
private const val PAGE_SIZE = 20

// Calls its listeners once when the list is scrolled to its last item, again after more items came
class EndlessScrollListener : RecyclerView.OnScrollListener() {

    private val listeners = mutableListOf<() -> Unit>()

    /**
     * This is the item count at which the listeners last ran, and -1 before any. The same count
     * never fires twice.
     */
    private var requestedAtCount = -1

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun getPageSize(): Int = PAGE_SIZE

    /**
     * Call this after a list is reloaded from its start, or a page that brought no items, leaving
     * the count unchanged, would never fire again.
     */
    fun resetState() {
        requestedAtCount = -1
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager
        val lastVisible = when (layoutManager) {
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> return
        }
        val count = layoutManager.itemCount
        // For example, with 20 items and item 19 visible, it fires once. It fires again only at 40
        // items, once item 39 shows. An empty list never fires.
        if (count > 0 && count != requestedAtCount && lastVisible >= count - 1) {
            requestedAtCount = count
            listeners.forEach { it() }
        }
    }
}
