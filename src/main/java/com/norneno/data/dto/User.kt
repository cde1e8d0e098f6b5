package com.norneno.data.dto

import com.google.gson.annotations.SerializedName

// The signed-in client, as the server sends it (login, client, birthday); kept by SessionHolder
class User(
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("birthday") val dateOfBirth: String? = null,
    val bonuses: Int? = null
)
