package com.norneno.data.dto

// A form field as the server describes it: its name (a TextDataModelName), type, group and rules
class TextData(
    val name: String,
    val type: TextDataType? = null,
    val group: String? = null,
    val required: Boolean = false,
    val length: Int? = null
)
