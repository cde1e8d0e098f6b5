package com.norneno.data.dto.delivery

// A district's delivery terms; its fields come with the screens that show them
class DeliveryInfo
