package com.norneno.data.dto.auth

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

// The login form's answers: phone, captcha and referral code, then the sign-up fields the server names and the code
@Parcelize
data class AuthDto(
    val phone: String?,
    val captcha: String?,
    val captchaId: String?,
    val referralCode: String? = null,
    val code: String? = null,
    val fields: Map<String, String> = emptyMap()
) : Parcelable
