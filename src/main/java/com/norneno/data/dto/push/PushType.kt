package com.norneno.data.dto.push

// What a push is about: the shop's news, or the client's order
enum class PushType { NEWS, ORDER }
