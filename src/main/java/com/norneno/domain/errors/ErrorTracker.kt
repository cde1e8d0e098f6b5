package com.norneno.domain.errors

import com.norneno.domain.errors.storage.Storage
import com.norneno.domain.helpers.ErrorLogger

// Notes the last failed request's error (its kind and time) and logs it
class ErrorTracker(private val storage: Storage) {

    fun track(error: Exception) {
        storage.put("last_error", "${System.currentTimeMillis()} ${error.javaClass.simpleName}: ${error.message}")
        ErrorLogger.logException(error)
    }
}
