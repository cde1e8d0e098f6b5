package com.norneno.data.ws.response

import com.norneno.data.dto.feedback.FeedBack
import com.norneno.data.dto.feedback.FeedBackOrder

// A page of reviews
class FeedBackResponse : BaseResponse<List<FeedBack>>()

// The user's orders that await a review
class OrderFeedBackResponse : BaseResponse<List<FeedBackOrder>>()

// Whether the server took the review (for moderation)
class SendFeedBackResponse : BaseResponse<Boolean>() {
    val isSuccess: Boolean get() = data == true
}
