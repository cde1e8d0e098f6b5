package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

// A field of the regional settings' forms: its name, the form it belongs to and whether it must be filled
class TextData(val name: String, val group: PersonalFields? = null, val required: Boolean = false)

enum class PersonalFields {
    @SerializedName("address") ADDRESS
}
