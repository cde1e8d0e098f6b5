package com.norneno.domain.requests

import app.location.SessionHolder
import com.google.gson.JsonObject
import com.norneno.data.ws.response.AuthResponse
import com.norneno.data.ws.response.CaptchaResponse

// Login (AuthJsonMapper's fields): asks for a code, signs up, or checks the code; the right code's session is kept
class AuthRequest(private val json: JsonObject) : Request<AuthResponse>("login", AuthResponse::class.java) {

    override fun params() = json

    override fun save(answer: AuthResponse) {
        answer.auth?.session?.let {
            SessionHolder.setSession(it)
            SessionHolder.setClient(answer.auth?.client)
        }
    }
}

// A new captcha for the login form
class CaptchaRequest : Request<CaptchaResponse>("captcha", CaptchaResponse::class.java)
