package com.norneno.data.dto.settings

import com.google.gson.annotations.SerializedName

// The region's pre-order: on or off, and when it is offered ("always", "only_work": in working hours, else while closed);
// how many minutes from now at the earliest (delivery, pickup) and days ahead at the latest (0: a week)
class PreOrderSettings(
    val enable: Boolean = false,
    val type: String? = null,
    @SerializedName("min_time") val minTime: Int = 0,
    @SerializedName("min_time_pickup") val minTimePickup: Int = 0,
    @SerializedName("max_days") val maxDays: Long = 0
)

fun PreOrderSettings?.isEnable() = this?.enable == true

fun PreOrderSettings?.isAlways() = this?.type == "always"

fun PreOrderSettings?.isOnlyWork() = this?.type == "only_work"

fun getMinimumTimeMinutes(settings: PreOrderSettings?, isPickup: Boolean): Int = (if (isPickup) settings?.minTimePickup else settings?.minTime) ?: 0

fun getMaximumTimeDays(settings: PreOrderSettings, @Suppress("UNUSED_PARAMETER") isPickup: Boolean): Long = settings.maxDays
