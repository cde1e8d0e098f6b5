package com.norneno.presentation.base.adapter.items

// A row of a list that a DiffUtil callback tells apart by its class and id
abstract class AdapterItem(val id: Int)
