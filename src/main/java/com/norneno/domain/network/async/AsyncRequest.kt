package com.norneno.domain.network.async

import com.norneno.presentation.base.view.LoadingView

/**
 * How one request to the shop's server is run and answered: the callbacks on the main thread
 * (start, success, error), the view that shows its progress, and whether its answer is cached.
 */
open class AsyncRequest<T> {

    var start: (() -> Unit)? = null
        private set
    var success: ((T) -> Unit)? = null
        private set
    var error: ((Exception) -> Unit)? = null
        private set
    var progressView: LoadingView? = null
        private set

    // The answer is kept in the cache, and served from there when the caller allows it
    var useCache = false

    // A request that found no connection is sent once more before its error is reported
    var retryOnError = false

    // The caller's onError replaces the app's error handling; set false, that handling follows it
    var ignoreError = true
        private set

    fun setIgnoreError(ignore: Boolean) {
        ignoreError = ignore
    }

    fun onStart(block: () -> Unit) {
        start = block
    }

    fun onSuccess(block: (T) -> Unit) {
        success = block
    }

    fun onError(block: (Exception) -> Unit) {
        error = block
    }

    fun setProgressView(view: LoadingView?) {
        progressView = view
    }
}
