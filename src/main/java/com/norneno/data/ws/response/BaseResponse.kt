package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.settings.RegionalSettings

/**
 * An answer of the shop's server: `data`, or an `error` with its code (ExceptionMapper turns it into
 * an exception) and the fields that some error codes come with.
 */
open class BaseResponse<T> {
    val data: T? = null
    val error: Error? = null
    @SerializedName("user_id") val userId: String? = null
    val phone: String? = null
    val name: String? = null
    val seconds: String? = null
    @SerializedName("stock_count") val stockCount: Int? = null
    @SerializedName("need_count") val needCount: Int? = null
    @SerializedName("field_error") val fieldError: FieldError? = null

    class Error(val code: Int?, @SerializedName("message") val serverMessage: String?)
}

// The server's texts by the names of the app's string resources
class TranslateResponse : BaseResponse<Map<String, String>>()

// The regional settings (SettingsRequest)
class SettingsResponse : BaseResponse<RegionalSettings>()
