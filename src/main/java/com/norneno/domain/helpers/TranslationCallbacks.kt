package com.norneno.domain.helpers

import com.norneno.data.ws.response.TranslateResponse

// The server's translations replace the built-in strings
internal object TranslationSuccessCallback : (TranslateResponse) -> Unit {
    override fun invoke(response: TranslateResponse) = StringResources.saveTranslations(response)
}

// The built-in strings stay; the next string asked for tries the server again
internal object TranslationErrorCallback : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        StringResources.loaded = false
    }
}
