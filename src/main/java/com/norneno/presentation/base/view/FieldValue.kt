package com.norneno.presentation.base.view

// A form field's view as the forms read and fill it
interface FieldValue {

    // What the field holds now: the text typed, the item chosen or the value set
    val textValue: String

    fun setText(text: String)
}
