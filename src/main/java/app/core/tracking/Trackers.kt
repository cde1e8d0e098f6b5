// Stand-ins for the analytics service (which can't run here): the events go to Logcat
package app.core.tracking

import android.util.Log

class ScreenTracker private constructor() {

    fun trackMenuClick() {
        Log.d("ScreenTracker", "menu click")
    }

    companion object {
        val instance = ScreenTracker()
    }
}

class SessionTracker private constructor() {

    // A new analytics session begins (the user reloaded their data)
    fun reset() {
        Log.d("SessionTracker", "session reset")
    }

    companion object {
        val instance = SessionTracker()
    }
}
