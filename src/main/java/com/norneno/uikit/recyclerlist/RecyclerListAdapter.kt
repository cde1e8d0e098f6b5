package com.norneno.uikit.recyclerlist

import androidx.recyclerview.widget.RecyclerView

// An adapter over a list of items, each bound by onBindItem
abstract class RecyclerListAdapter<T, VH : RecyclerView.ViewHolder>(listData: List<T> = emptyList()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // The caller's list, read as it changes (a caller that changes it notifies the adapter)
    private var items: List<T> = listData

    /**
     * A position outside the list throws IndexOutOfBoundsException.
     */
    fun getItem(position: Int): T = items[position]

    fun setItems(list: List<T>) {
        items = list
        // Any change redraws the whole list.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    abstract fun onBindItem(holder: VH?, position: Int)

    /**
     * A holder of another type arrives as null, so onBindItem must accept null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = onBindItem(holder as? VH, position)
}
