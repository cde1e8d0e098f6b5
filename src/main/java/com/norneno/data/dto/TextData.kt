package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

// A form field as the server describes it: its name (a TextDataModelName), type, the form it belongs to and its rules
class TextData(
    val name: String,
    val type: TextDataType? = null,
    val group: PersonalFields? = null,
    val required: Boolean = false,
    val length: Int? = null
)

enum class PersonalFields {
    @SerializedName("address") ADDRESS
}
