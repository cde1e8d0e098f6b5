package com.norneno.domain.request

import android.util.Base64
import com.google.gson.JsonObject
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.data.ws.response.SendFeedBackResponse
import com.norneno.domain.requests.Request
import com.norneno.presentation.feature.feedback.view.UserType
import java.io.File

// `count` reviews of the user type after the one with lastId (from the newest when null)
class FeedBackRequest(private val userType: UserType, private val count: Int, private val lastId: String?) :
    Request<FeedBackResponse>("feedback/list", FeedBackResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("user_type", userType.name)
        addProperty("count", count)
        addProperty("last_id", lastId)
    }
}

// The user's orders that await a review
class OrderFeedBackRequest : Request<OrderFeedBackResponse>("feedback/orders", OrderFeedBackResponse::class.java)

// A review of an order
open class SendFeedbackRequest(private val comment: String, private val type: FeedBackType, private val orderId: String) :
    Request<SendFeedBackResponse>("feedback/send", SendFeedBackResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("comment", comment)
        addProperty("type", type.name)
        addProperty("order_id", orderId)
    }
}

// A review with a photo: the file's bytes in Base64 (read on the request's thread)
class SendFeedbackWithImageRequest(comment: String, type: FeedBackType, private val image: File, orderId: String) :
    SendFeedbackRequest(comment, type, orderId) {

    override fun params() = super.params().apply {
        addProperty("image", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
    }
}
