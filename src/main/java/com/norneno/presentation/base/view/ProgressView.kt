package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar

// A screen's progress wheel, shown while its request runs
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs), LoadingView {

    override fun showProgress() {
        visibility = View.VISIBLE
    }

    override fun hideProgress() {
        visibility = View.GONE
    }
}
