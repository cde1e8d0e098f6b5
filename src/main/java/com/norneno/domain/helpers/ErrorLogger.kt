package com.norneno.domain.helpers

import android.util.Log

// A plain stand-in for the error-logging service (which can't run here): errors go to Logcat
object ErrorLogger {

    fun log(error: Throwable) {
        Log.e("ErrorLogger", error.toString(), error)
    }

    // A line of the log that tells what went wrong
    fun log(message: String) {
        Log.w("ErrorLogger", message)
    }

    // An exception that was handled (a failed request, a dialog that could not be shown)
    fun logException(error: Throwable) {
        Log.w("ErrorLogger", error.toString(), error)
    }
}
