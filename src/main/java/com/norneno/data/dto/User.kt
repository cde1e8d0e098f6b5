package com.norneno.data.dto

// The signed-in client
class User(val name: String? = null, val phone: String? = null)
