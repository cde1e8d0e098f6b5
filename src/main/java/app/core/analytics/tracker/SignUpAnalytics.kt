package app.core.analytics.tracker

import android.util.Log

// Stand-in for the analytics service, which can't run here: the app's events are written to Logcat
object SignUpAnalytics {

    /**
     * Each event is only written to Logcat at info level, under the Analytics tag.
     */
    fun trackSignUp() = track("sign_up")

    private fun track(event: String) {
        Log.i("Analytics", event)
    }
}
