package com.norneno.data.dto

// One of the shop's notifications to the client; date in seconds since 1970
data class Notification(val id: Int, val title: String?, val text: String?, val date: Long)
