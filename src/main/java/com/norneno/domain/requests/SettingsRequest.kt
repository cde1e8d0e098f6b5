package com.norneno.domain.requests

import app.location.SettingsProvider
import com.norneno.data.ws.response.SettingsResponse

// The regional settings; the answer is kept by SettingsProvider
class SettingsRequest : Request<SettingsResponse>(METHOD, SettingsResponse::class.java) {

    override fun save(answer: SettingsResponse) = SettingsProvider.setRegionalSettings(answer.data)

    companion object {
        const val METHOD = "settings"
    }
}
