package com.norneno.data.dto

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

// The server's word on a form's wrong field (error 37): which field and why; passed on to the code screen
@Parcelize
data class FieldError(
    @SerializedName("field") val field: String? = null,
    @SerializedName("message") val message: String? = null
) : Parcelable
