package com.norneno.data.dto

import com.norneno.data.dto.textdata.TextDataModelName

// The signed-in client, and the values the forms keep for it by field (FormValidator)
class User(val name: String? = null, val phone: String? = null) {

    private val data = mutableMapOf<TextDataModelName, String>()

    fun getData(name: TextDataModelName): String? = data[name]

    fun setData(name: TextDataModelName, value: String) {
        data[name] = value
    }
}
