package com.norneno.domain.di.component

import com.norneno.domain.App
import com.norneno.domain.controller.DefaultNorneNoController
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.controller.ResponseCache
import com.norneno.domain.errors.ErrorTracker
import com.norneno.domain.errors.storage.PreferencesStorage

/**
 * The app's objects, made once here by hand; its inject(...) overloads set each screen's fields.
 */
class AppComponent(val application: App) {

    private val responseCache = ResponseCache()
    private val errorTracker = ErrorTracker(PreferencesStorage(application))

    // Each screen gets its own controller (stopping one screen stops only its requests); all share the cache
    fun controller(): NorneNoController =
        DefaultNorneNoController(application, responseCache, errorTracker, null, null)
}
