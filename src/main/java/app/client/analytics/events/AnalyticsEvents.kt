package app.client.analytics.events

import android.util.Log

// Stand-in for the analytics service, which can't run here: the events are written to Logcat
object AnalyticsEvents {

    private fun track(event: String) = Log.i("Analytics", event)

    fun trackNotificationsRefresh() = track("notifications_refresh")
}
