package com.norneno.presentation.base.view.inputView

// How a form's field is entered: typed, ticked, picked on a tap, shown, or chosen from a list
enum class InputViewType { EDIT, CHECKBOX, CLICK, TEXT, SPINNER }
