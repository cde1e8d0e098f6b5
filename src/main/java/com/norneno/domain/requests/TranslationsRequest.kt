package com.norneno.domain.requests

import com.google.gson.JsonObject
import com.norneno.data.ws.response.TranslateResponse
import java.util.Locale

// The server's translations of the app's strings for the device's language
class TranslationsRequest : Request<TranslateResponse>("translations", TranslateResponse::class.java) {

    override fun params() = JsonObject().apply { addProperty("language", Locale.getDefault().language) }
}
