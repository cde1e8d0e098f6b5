package com.norneno.presentation.base.view

// A screen or view that shows a request's progress
interface LoadingView {
    fun showProgress()
    fun hideProgress()
}
