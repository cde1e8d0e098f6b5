package com.norneno.presentation.base.view.toolbar

import androidx.annotation.DrawableRes

// An icon button of the toolbar
class ToolbarAction {
    @DrawableRes
    var icon: Int = 0
    var click: (() -> Unit)? = null
        private set

    fun onClick(listener: () -> Unit) {
        click = listener
    }
}
