package app.analytics

import android.util.Log

// Stand-in for the analytics service (which can't be had here): the events go to Logcat
object FeedbackAnalytics {

    fun trackSendAttempt() = track("feedback_send_attempt")

    fun trackNoInternet() = track("feedback_no_internet")

    fun trackSendResult() = track("feedback_send_result")

    private fun track(event: String) {
        Log.i("Analytics", event)
    }
}
