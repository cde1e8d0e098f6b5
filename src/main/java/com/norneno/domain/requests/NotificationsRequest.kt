/*
 * Sends the page's lastId and count as the params, so each page also gets its own cache key from
 * Request.cacheKey.
 */
package com.norneno.domain.requests

import com.google.gson.JsonObject
import com.norneno.data.ws.response.NotificationResponse
import com.norneno.domain.params.PageRequest

// A page of the client's notifications, newest first
class NotificationsRequest(private val page: PageRequest) :
    Request<NotificationResponse>("notifications", NotificationResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("last_id", page.lastId)
        addProperty("count", page.count)
    }
}
