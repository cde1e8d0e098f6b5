package app.locations

import app.location.LocationStore
import app.locations.ui.ChooseLocationFragment
import app.menu.fragment.MenuFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.startTestServer
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
class ChooseLocationTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    private fun shown(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.mainContainer)

    @Test
    fun firstStartSavesTheChosenDistrictAndOpensTheMenu() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(shown(activity) is ChooseLocationFragment)

        // the one country is chosen at once; of two cities the user picks one, whose one district follows
        activity.tapText("City")
        activity.tapText("Novokuznetsk")
        activity.tapText("Central district")
        activity.tapText("Next")

        awaitMain { shown(activity) is MenuFragment }
        assertEquals(201, LocationStore.getDistrictId())
        assertEquals(201, server.state.getAsJsonObject("saved_locations").entrySet().single().value.asInt)
    }

    @Test
    fun aMissingDistrictIsRefused() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.tapText("Next")
        awaitMain { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(shown(activity) is ChooseLocationFragment)
        assertEquals(0, LocationStore.getDistrictId())
    }
}
