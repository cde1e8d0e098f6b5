package com.norneno.data.dto

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.textdata.TextDataModelName

// The signed-in client, as the server sends it (login, client, birthday); kept by SessionHolder
class User(
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("birthday") val dateOfBirth: String? = null,
    val bonuses: Int? = null,
    val gender: Gender? = null
) {
    // The values of the forms' fields the client filled, by field name
    private val data = mutableMapOf<String, String>()

    fun getData(name: TextDataModelName): String? = data[name.name]

    fun setData(name: TextDataModelName, value: String) {
        data[name.name] = value
    }
}
