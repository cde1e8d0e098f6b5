package com.norneno.presentation.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import app.dialogs.hide
import app.dialogs.show

// The progress wheel a screen shows while its request runs
class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs), LoadingView {

    override fun showProgress() = show()

    override fun hideProgress() = hide()
}
