package com.norneno.data.ws.response

import com.norneno.data.dto.Notification

// A page of the client's notifications
class NotificationResponse : BaseResponse<List<Notification>>() {
    val notifications: List<Notification>? get() = data
}
