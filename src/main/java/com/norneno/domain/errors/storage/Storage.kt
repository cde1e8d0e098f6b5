/*
 * Key-value sink for ErrorTracker; PreferencesStorage writes each value into private errors_pref
 * preferences with apply(), which saves without making the caller wait.
 */
package com.norneno.domain.errors.storage

import android.content.Context

// Where ErrorTracker keeps what it notes
interface Storage {
    fun put(key: String, value: String?)
}

class PreferencesStorage(context: Context) : Storage {

    private val prefs = context.getSharedPreferences("errors_pref", Context.MODE_PRIVATE)

    override fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
}
