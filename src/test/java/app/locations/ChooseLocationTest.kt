/*
 * Walks the location chooser and the side menu. On a first start with nothing saved the app shows
 * ChooseLocationFragment, and choosing a city and district stores the district both in
 * LocationStore and in the server's saved_locations. The side menu lists only the items the server
 * settings enable, and its location entry reopens the chooser to switch district. Pressing Next
 * with no district chosen brings up a dialog and saves nothing.
 */
package app.locations

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.location.LocationStore
import app.location.SettingsProvider
import app.locations.ui.ChooseLocationFragment
import app.menu.fragment.MenuFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.shown
import stubs.server.startTestServer
import stubs.server.tapInDialog
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
class ChooseLocationTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun firstStartSavesTheChosenDistrictAndOpensTheMenu() {
        // chooseTestLocation is not called here, so the app starts with no saved location.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(activity.shown() is ChooseLocationFragment)

        // the one country is chosen at once; of two cities the user picks one, whose one district follows
        activity.tapText("City")
        activity.tapText("Novokuznetsk")
        activity.tapText("Central district")
        activity.tapText("Next")

        awaitMain { activity.shown() is MenuFragment }
        // The chosen district's id, 201, is stored locally and as the server's only saved
        // location.
        assertEquals(201, LocationStore.getDistrictId())
        assertEquals(201, server.state.getAsJsonObject("saved_locations").entrySet().single().value.asInt)
    }

    @Test
    fun theSideMenuShowsTheItemsTheSettingsEnableAndOpensOne() {
        // Turning on the feedback option and adding a chat entry to the settings makes Reviews and
        // Support chat appear. Vacancies and Call us stay hidden.
        val options = server.state.getAsJsonObject("settings").getAsJsonObject("info").getAsJsonObject("options")
        options.addProperty("support_feedback", true)
        server.state.getAsJsonObject("settings").add("chat", com.google.gson.JsonObject().apply { addProperty("name", "jivosite") })
        chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Passing false opens the drawer without animation.
        activity.findViewById<DrawerLayout>(R.id.mainDrawer).openDrawer(GravityCompat.START, false)

        awaitMain { activity.window.decorView.findText("Reviews") != null }
        val root = activity.window.decorView
        assertTrue(root.findText("Support chat") != null && root.findText("Centre") != null)
        assertTrue(root.findText("Vacancies") == null && root.findText("Call us") == null)
        // Tapping the current location's entry in the drawer reopens the chooser.
        activity.tapText("Centre")
        awaitMain { activity.shown() is ChooseLocationFragment }

        // another district, confirmed over the saved location: its settings are loaded again
        activity.tapText("Centre")
        activity.tapText("Lenin district")
        activity.tapText("Next")
        tapInDialog("Next")
        awaitMain { activity.shown() is MenuFragment && SettingsProvider.getRegionalSettings() != null }
    }

    @Test
    fun aMissingDistrictIsRefused() {
        // With no district chosen, Next shows a dialog, the chooser stays on screen and the stored
        // district id stays 0. OK closes the dialog.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.tapText("Next")
        awaitMain { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(activity.shown() is ChooseLocationFragment)
        assertEquals(0, LocationStore.getDistrictId())
        tapInDialog("OK")
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
    }
}
