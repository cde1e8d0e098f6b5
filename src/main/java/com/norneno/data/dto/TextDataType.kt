package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

// What a server form field holds: it picks the field's view and keyboard
enum class TextDataType {
    @SerializedName("phone") PHONE,
    @SerializedName("street") STREET,
    @SerializedName("email") EMAIL,
    @SerializedName("initials") INITIALS,
    @SerializedName("checkbox") CHECKBOX,
    @SerializedName("mail") MAIL,
    @SerializedName("locale") LOCALE,
    @SerializedName("date") DATE
}
