package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.User

// The answer of login (AuthRequest): a code sent by SMS or by a call, or, for the right code, the session and the client
class AuthResponse : BaseResponse<AuthResponse.Auth>() {

    val auth: Auth? get() = data

    class Auth(
        @SerializedName("sms_send") val isSmsSend: Boolean,
        @SerializedName("call_waiting") val isCallWaiting: Boolean,
        @SerializedName("success") val isSuccess: Boolean,
        val session: String?,
        val client: User?
    )
}

// A captcha for one login attempt: its id and the question shown
class CaptchaResponse : BaseResponse<CaptchaResponse.Captcha>() {
    class Captcha(val id: String?, val question: String?)
}
