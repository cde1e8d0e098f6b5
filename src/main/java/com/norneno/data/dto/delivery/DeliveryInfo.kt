package com.norneno.data.dto.delivery

// The district's delivery terms
class DeliveryInfo
