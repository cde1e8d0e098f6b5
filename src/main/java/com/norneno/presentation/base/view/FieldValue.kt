package com.norneno.presentation.base.view

// The value entered in a form's field
interface FieldValue {
    val textValue: String

    fun setText(text: String)
}
