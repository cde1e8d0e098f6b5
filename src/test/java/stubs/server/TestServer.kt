package stubs.server

import android.os.Looper
import app.location.SettingsProvider
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

// Starts the stub server and points the app at it, as the developer settings' test server
fun startTestServer(): StubServer = StubServer().also {
    SettingsProvider.testServerUrl = it.start()
    SettingsProvider.isTestServer = true
}

// Runs the main looper until the condition holds (an answer came back), for at most 10 s
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("no answer in time", condition())
}
