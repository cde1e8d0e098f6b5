package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

// The arrow of an expandable row: down when closed, up when open
class ArrowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    fun setRotationArrow(expanded: Boolean) {
        rotation = if (expanded) 180f else 0f
    }
}
