package com.norneno.data.dto

// One button of a dialog: its text, the view's tag, its action, and whether it closes the dialog
class DialogModel(
    val title: String,
    val tag: Any?,
    val clickListener: (() -> Unit)?,
    val dismissDialog: Boolean
)
