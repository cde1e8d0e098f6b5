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

    // Empties the cache (`all`: kept for the callers; the one in-memory cache is emptied whole)
    fun clearCache(all: Boolean)

    // Forgets the branch's data and the regional settings, so that the next load asks the server
    fun refresh()

    fun reload()

    // Asks the server again for the regional settings (after a login); clearCache forgets the cached first
    fun reloadData(clearCache: Boolean, showProgress: Boolean)

    // The session ended: its cached answers go when clearCache
    fun clearSession(clearCache: Boolean)
}
