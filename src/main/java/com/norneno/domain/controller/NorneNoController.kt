package com.norneno.domain.controller

import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.Request

// Runs the requests to the shop's server for the screens and keeps their cached answers
interface NorneNoController {

    // Runs the request on a background thread; a cached answer is served first when loadCache allows it
    fun <T> execute(request: Request<T>, requestConfig: AsyncRequest<T>, loadCache: Boolean = false)

    // Forgets the callbacks of the requests under way (the screen stopped)
    fun stop()

    // Stops and frees the controller's threads (the activity is gone)
    fun release()

    // Stops the requests under way and empties the cache
    fun clear()
}
