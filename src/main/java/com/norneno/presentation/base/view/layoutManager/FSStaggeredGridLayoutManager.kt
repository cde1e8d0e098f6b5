package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.dialogs.getListSpanCount

// The lists' grid: as many columns as the screen's width holds (at least one)
class FSStaggeredGridLayoutManager(private val context: Context, orientation: Int) :
    StaggeredGridLayoutManager(context.getListSpanCount().coerceAtLeast(1), orientation) {

    fun updateSpanCount() {
        spanCount = context.getListSpanCount().coerceAtLeast(1)
    }
}
