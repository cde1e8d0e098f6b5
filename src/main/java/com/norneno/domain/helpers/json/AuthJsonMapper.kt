package com.norneno.domain.helpers.json

import com.google.gson.JsonObject
import com.norneno.data.dto.auth.AuthDto

// The login request's body: the form's answers, the sign-up fields by the server's names
object AuthJsonMapper {

    fun map(auth: AuthDto): JsonObject = JsonObject().apply {
        addProperty("phone", auth.phone)
        addProperty("captcha", auth.captcha)
        addProperty("captcha_id", auth.captchaId)
        auth.referralCode?.takeIf { it.isNotBlank() }?.let { addProperty("referral_code", it) }
        auth.code?.let { addProperty("code", it) }
        auth.fields.forEach { (name, value) -> addProperty(name, value) }
    }
}
