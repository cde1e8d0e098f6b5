package com.norneno.presentation.utils

import android.graphics.Color
import androidx.annotation.ColorInt
import app.location.SettingsProvider
import com.norneno.domain.App

// What the app reads once per session from the settings: the developer's accent colour; reset() reads it again
// (AppComponent makes it)
class SessionHelper {

    private var accent: Int? = null
    private var read = false

    // null: the theme's accent colour
    @ColorInt
    fun accentColor(): Int? {
        if (!read) {
            accent = SettingsProvider.accentColor?.let { runCatching { Color.parseColor("#$it") }.getOrNull() }
            read = true
        }
        return accent
    }

    fun reset() {
        read = false
    }

    companion object {
        val instance: SessionHelper get() = App.instance.appComponent().sessionHelper
    }
}
