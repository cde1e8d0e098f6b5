package com.norneno.presentation.base.view.toolbar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

// An icon button of the toolbar, with its word
class ToolbarAction {
    @DrawableRes
    var icon: Int = 0
    @StringRes
    var title: Int = 0
    /**
     * Set only through onClick; null leaves the tap without effect.
     */
    var click: (() -> Unit)? = null
        private set

    fun onClick(listener: () -> Unit) {
        click = listener
    }
}
