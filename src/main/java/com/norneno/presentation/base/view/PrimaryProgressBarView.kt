package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

// A thin running bar in the accent colour, over a page that loads
class PrimaryProgressBarView(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    init {
        isIndeterminate = true
    }
}
