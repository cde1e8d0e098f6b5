/*
 * A RecyclerView adapter that holds a growing list of items and, while loading is enabled and more
 * data remains, adds one extra footer row shown as a loading indicator. An EndlessScrollListener
 * is added when the adapter is attached to a RecyclerView. When that listener signals the end of
 * the list, a proxy passes the last item to the caller's callback so the next page can be
 * requested. Each page's size is compared with the listener's page size: a full page keeps the
 * footer, and a shorter page hides it. Subclasses supply item view types, view holders and
 * binding, while this class creates the footer and skips binding it.
 */
package com.norneno.presentation.base.adapter.loading

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.recyclerview.widget.RecyclerView
import ru.NorneNo.KemerovoHoshiboshi.R

// View type of the loading footer item
private const val LOADING_VIEW_TYPE = 100

abstract class LoadMoreAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val endlessScrollListener = EndlessScrollListener()
    
    /**
     * Set by getItemCount to the index just past the data, where the footer sits.
     */
    private var lastLoadingPosition = RecyclerView.NO_POSITION

    private var loadingEnabled: Boolean = true

    private val dataSet: MutableList<T> = arrayListOf()

    private var hasMore: Boolean = true

    private var onEndReached: (() -> Unit)? = null

    fun appendItems(items: List<T>?) {
        if (items != null) {
            // For example, with a page size of 20, a page of 12 items disables loading and the
            // footer goes away.
            setLoadingEnabled(items.size == getPageSize())

            // A page whose items are all already present is not added again. The loading flag
            // above has been updated even in that case.
            if (dataSet.containsAll(items)) {
                return
            }

            // New rows are inserted from the old data size onward, so the footer moves down after
            // them.
            val lastPosition = getDataSize()
            dataSet.addAll(items)
            notifyItemRangeInserted(lastPosition, items.size)
        }
    }

    fun clearItems() {
        dataSet.clear()
        notifyDataSetChanged()
    }

    fun getHasMore(): Boolean {
        return hasMore
    }

    open fun getDataSize(): Int {
        return dataSet.size
    }

    fun getItems(): List<T> {
        return dataSet
    }

    fun getItem(position: Int): T {
        return dataSet[position]
    }

    override fun getItemCount(): Int {
        var size = getDataSize()
        // For example, 20 items give a count of 21, with the footer at position 20.
        if (loadingEnabled && hasMore) {
            lastLoadingPosition = size
            size++
        }
        return size
    }

    override fun getItemViewType(position: Int): Int {
        // This depends on getItemCount having already set lastLoadingPosition for the current
        // size.
        if (position == lastLoadingPosition && loadingEnabled && hasMore) {
            return LOADING_VIEW_TYPE
        }

        return getViewType(position)
    }

    fun getPageSize(): Int {
        return endlessScrollListener.getPageSize()
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
        notifyDataSetChanged()
    }

    fun setOnEndReachedListener(listener: (T?) -> Unit) {
        // The flags are checked when the end is reached, not when the listener is set, so a later
        // setHasMore(false) or a short page stops further calls.
        val listenerProxy = {
            if (loadingEnabled && getHasMore()) {
                listener.invoke(getItems().lastOrNull())
            }
        }

        onEndReached = listenerProxy
        endlessScrollListener.addListener(listenerProxy)
    }

    fun setLoadingEnabled(enabled: Boolean) {
        // Once hasMore is false, the loading flag is frozen and no further changes are made.
        if (!hasMore) {
            return
        }

        if (loadingEnabled == enabled) {
            return
        }

        loadingEnabled = enabled
        notifyDataSetChanged()
    }

    fun setItems(items: List<T>?) {
        if (items == null) {
            dataSet.clear()
            notifyDataSetChanged()
        } else {
            // The scroll listener's state is reset so the new list is paged from its start.
            resetScrollState()
            setLoadingEnabled(items.size == getPageSize())
            dataSet.clear()
            dataSet.addAll(items)
            notifyDataSetChanged()
        }
    }

    fun resetScrollState() {
        endlessScrollListener.resetState()
    }

    @CallSuper
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(endlessScrollListener)
    }

    final override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer has no data, so nothing is bound to it.
        if (holder.itemViewType == LOADING_VIEW_TYPE) {
            return
        }

        @Suppress("UNCHECKED_CAST")
        val itemHolder = holder as? VH
        if (itemHolder != null) {
            bindItem(itemHolder, position)
        }
    }

    final override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != LOADING_VIEW_TYPE) {
            createItemViewHolder(parent, viewType)
        } else {
            LoadingViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_loading, parent, false))
        }
    }

    @CallSuper
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // The listener is removed so a detached list stops triggering end-reached callbacks.
        recyclerView.removeOnScrollListener(endlessScrollListener)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Defaults to one view type, 0. Subclass view types must differ from 100, the footer's type.
     */
    open fun getViewType(position: Int): Int {
        return 0
    }

    abstract fun bindItem(holder: VH, position: Int)

    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): VH
    
    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
