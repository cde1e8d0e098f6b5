package com.norneno.presentation.base.view.expandable.state

// An expandable row's state: closed, open, or open with its subgroups open too
enum class ListState { COLLAPSED, PARENT, GRANDPARENT }
