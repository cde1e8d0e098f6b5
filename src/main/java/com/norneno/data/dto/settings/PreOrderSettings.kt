package com.norneno.data.dto.settings

// The region's pre-order: on or off, and when it is offered ("always", "only_work": in working hours, else while closed)
class PreOrderSettings(val enable: Boolean = false, val type: String? = null)

fun PreOrderSettings?.isEnable() = this?.enable == true

fun PreOrderSettings?.isAlways() = this?.type == "always"

fun PreOrderSettings?.isOnlyWork() = this?.type == "only_work"
