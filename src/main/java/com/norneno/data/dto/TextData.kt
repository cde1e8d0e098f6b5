package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

// A field of the regional settings' forms: its name, the form it belongs to, whether it must be filled, its kind and length
class TextData(val name: String, val group: PersonalFields? = null, val required: Boolean = false, val type: TextDataType? = null, val length: Int = 0)

enum class PersonalFields {
    @SerializedName("address") ADDRESS
}

// The kind of a field's value
enum class TextDataType {
    PHONE, STREET, EMAIL, INITIALS, CHECKBOX, MAIL, DATE, LOCALE
}
