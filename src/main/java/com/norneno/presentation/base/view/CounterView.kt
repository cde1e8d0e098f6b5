/*
 * A horizontal row of three TextViews: minus, count and plus. The buttons only pass taps to the
 * listener. The number shown changes only through setCount, so the owner keeps the count and
 * decides when each button is enabled.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.dpToPx

// A count between its minus and plus buttons
class CounterView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface CounterListener {
        fun onIncrement()
        fun onDecrement()
    }

    var listener: CounterListener? = null

    /**
     * Field initialisers run in order, so the views are added left to right as minus, count, plus.
     */
    private val minus = addText("−") { listener?.onDecrement() }
    private val count = addText("0", null)
    private val plus = addText("+") { listener?.onIncrement() }

    private fun addText(text: String, onClick: (() -> Unit)?) = TextView(context).also {
        it.text = text
        it.gravity = Gravity.CENTER
        it.minWidth = context.dpToPx(32)
        onClick?.let { click -> it.setOnClickListener { click() } }
        addView(it)
    }

    fun setCount(value: Int) {
        count.text = value.toString()
    }

    fun setIncrementEnabled(enabled: Boolean) {
        plus.isEnabled = enabled
    }

    fun setDecrementEnabled(enabled: Boolean) {
        minus.isEnabled = enabled
    }
}
