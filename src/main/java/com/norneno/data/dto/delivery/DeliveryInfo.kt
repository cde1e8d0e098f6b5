package com.norneno.data.dto.delivery

import com.google.gson.annotations.SerializedName

// The district's delivery terms: the least sum of a delivered order
class DeliveryInfo(@SerializedName("min_sum") val minSum: Double = 0.0)
