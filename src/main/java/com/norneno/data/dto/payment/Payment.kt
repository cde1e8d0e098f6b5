package com.norneno.data.dto.payment

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

// The addresses the payment page returns to: the payment succeeded or failed
data class UrlBack(val success: String, val fail: String) : Serializable

// Google Pay's 3-D Secure check: the bank's page, posted PaReq, MD and TermUrl; reaching TermUrl ends it
@Parcelize
data class D3S(
    @SerializedName("acs_url") val acsUrl: String,
    @SerializedName("pa_req") val paReq: String,
    @SerializedName("md") val md: String,
    @SerializedName("term_url") val termUrl: String
) : Parcelable, Serializable
