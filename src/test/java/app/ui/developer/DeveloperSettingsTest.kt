/*
 * Switches the running app from its zone's server to the test server through the developer
 * settings screen, which is opened from the side menu's version row. The test sets
 * SettingsProvider.isTestServer to false before the activity is built, so the app starts on the
 * zone's server. On the screen it changes the zone field, turns on the test server, picks the
 * second theme and applies. Then it waits for new regional settings and checks what the stores
 * hold. Reset puts the theme back and clears the restart flag.
 */
package app.ui.developer

import android.os.Looper
import android.widget.EditText
import android.widget.Spinner
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import app.location.LocationStore
import app.location.SettingsProvider
import app.location.ThemeStore
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.startTestServer
import stubs.server.tapText
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeveloperSettingsTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun theAppliedTestServerAndZoneServeTheNextRequestAndResetRestoresTheTheme() {
        // the app starts on its zone's server, which can't be reached here
        SettingsProvider.isTestServer = false
        chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The base URL is built from the zone "ru" before anything is applied.
        assertEquals("https://ru.shop-platform.example/api/main/v22/", LocationStore.getBaseUrl())

        // the side menu's version row opens the developer settings
        activity.findViewById<DrawerLayout>(R.id.mainDrawer).openDrawer(GravityCompat.START, false)
        val menu = activity.findViewById<RecyclerView>(R.id.mainLeftMenu)
        // Scrolling to the last item binds the version row; the one-second idle lets the drawer
        // and the scroll settle before the tap.
        menu.scrollToPosition(menu.adapter!!.itemCount - 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.tapText("Version 6.1.5")
        awaitMain { activity.window.decorView.findText("Test server") != null }
        (activity.window.decorView.findText("ru") as EditText).setText("kz")
        activity.tapText("Test server")
        (activity.window.decorView.findText("light")!!.parent as Spinner).setSelection(1)
        activity.tapText("Apply")

        // the settings came from the test server, asked in the new zone
        awaitMain { SettingsProvider.getRegionalSettings() != null }
        assertTrue(SettingsProvider.isTestServer)
        // After Apply, the base URL is the test server's URL and not one built from the zone.
        assertEquals(SettingsProvider.testServerUrl, LocationStore.getBaseUrl())
        assertEquals("kz", LocationStore.getZone())
        assertEquals(ThemeStore.Theme.DARK, ThemeStore.currentTheme())
        // The restart flag is set after Apply and cleared by Reset.
        assertTrue(SettingsProvider.restartNeeded)

        activity.tapText("Reset")
        assertEquals(ThemeStore.Theme.LIGHT, ThemeStore.currentTheme())
        assertFalse(SettingsProvider.restartNeeded)
    }
}
