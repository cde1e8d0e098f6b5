/*
 * Each change of state calls onStateChanged so a subclass can redraw itself. The adapter sets
 * state and onClick on each bind, and setupRipple sends taps on the chosen view to that onClick.
 */
package com.norneno.presentation.base.view.holder

import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.view.expandable.state.ListState

// An expandable list's row: its state, and the view whose tap opens or closes it
abstract class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    var state = ListState.COLLAPSED
        set(value) {
            field = value
            onStateChanged()
        }

    internal var onClick: (() -> Unit)? = null

    fun isExpanded() = state != ListState.COLLAPSED

    protected fun setupRipple(view: View) {
        val value = TypedValue()
        // Resolves the theme's selectable background so the row shows tap feedback.
        view.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, value, true)
        view.setBackgroundResource(value.resourceId)
        view.setOnClickListener { onClick?.invoke() }
    }

    protected open fun onStateChanged() {}
}
