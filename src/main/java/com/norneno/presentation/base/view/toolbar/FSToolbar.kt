package com.norneno.presentation.base.view.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar

// The screens' toolbar
class FSToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Toolbar(context, attrs) {

    fun setNavigationClickListener(listener: () -> Unit) {
        setNavigationOnClickListener { listener() }
    }

    fun addAction(action: ToolbarAction) {
        menu.add(action.icon.toString()).apply {
            setIcon(action.icon)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener { action.click?.invoke(); true }
        }
    }
}
