/*
 * Robolectric tests that drive MainActivity against a local stub server. Each test picks the test
 * location, sets a session, opens the address screen through Router, and works it by its visible
 * texts and field hints. The server's state keeps each session's saved addresses, and the tests
 * check that state against what the screen shows.
 */
package app.address.list

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.location.SessionHolder
import app.location.SettingsProvider
import app.menu.fragment.MenuFragment
import com.norneno.data.dto.address.Address
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.idle
import stubs.server.latestDialogMessage
import stubs.server.shown
import stubs.server.startTestServer
import stubs.server.tapInDialog
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
class AddressesTest {

    /**
     * JUnit makes an instance per test, so each test gets its own server, which tearDown stops.
     */
    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    // The client's addresses opened as the profile (select = false) or checkout (select = true) open them
    private fun openAddresses(session: String, select: Boolean, onPicked: (Any?) -> Unit = {}): MainActivity {
        // Location and session are set before the activity is built, and navigation waits until
        // the regional settings have loaded.
        chooseTestLocation(server)
        SessionHolder.setSession(session)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { SettingsProvider.getRegionalSettings() != null }
        // The listener sits on the fragment shown at start; the picked value arrives through it.
        FragmentResults.subscribe(activity.shown()!!, "result_address", onPicked)
        Router.navigate(ProductNavigator.userAddresses(select))
        idle()
        return activity
    }

    /**
     * Collects every EditText under a view, depth first, since the form's fields are found by hint
     * rather than by id.
     */
    private fun View.inputs(): List<EditText> =
        if (this is EditText) listOf(this) else (0 until ((this as? ViewGroup)?.childCount ?: 0)).flatMap { (this as ViewGroup).getChildAt(it).inputs() }

    /**
     * single makes the test fail unless exactly one field has that hint.
     */
    private fun Activity.type(hint: String, text: String) = window.decorView.inputs().single { it.hint == hint }.setText(text)

    private fun Activity.tapRowButton(name: String, button: Int) {
        awaitMain { window.decorView.findText(name) != null }
        (window.decorView.findText(name)!!.parent as View).findViewById<View>(button).performClick()
        idle()
    }

    /**
     * The names the server holds for a session, in its stored order.
     */
    private fun savedNames(session: String) = server.state.getAsJsonObject("addresses").getAsJsonArray(session).map { it.asJsonObject["name"].asString }

    @Test
    fun anAddressAddedComesBackFromTheServerIsEditedDeletedAndTheOtherPicked() {
        var picked: Any? = null
        val activity = openAddresses("session-1", select = true) { picked = it }
        // For session-1 the server starts with this one address.
        awaitMain { activity.window.decorView.findText("Sovetsky av., 1") != null }

        activity.tapText("Add address")
        activity.type("Street", "Lenina")
        activity.type("House", "5")
        activity.tapText("Save")
        awaitMain { activity.window.decorView.findText("Lenina, 5") != null }
        // The new address is saved after the existing one and listed as street, house.
        assertEquals(listOf("Sovetsky av., 1", "Lenina, 5"), savedNames("session-1"))

        activity.tapRowButton("Lenina, 5", R.id.item_address_edit)
        activity.type("House", "7")
        activity.tapText("Save")
        awaitMain { activity.window.decorView.findText("Lenina, 7") != null }
        // Editing replaces the row rather than adding one.
        assertNull(activity.window.decorView.findText("Lenina, 5"))

        activity.tapRowButton("Lenina, 7", R.id.item_address_delete)
        assertEquals("Delete the address Lenina, 7?", latestDialogMessage())
        tapInDialog("OK")
        // After OK the server keeps only the first address.
        awaitMain { savedNames("session-1") == listOf("Sovetsky av., 1") }
        assertNull(activity.window.decorView.findText("Lenina, 7"))

        // checkout's choice: the tapped address goes back to it
        activity.tapText("Sovetsky av., 1")
        // In select mode a row tap hands back the Address itself, whose fields carry street and
        // home, and the screen closes back to the menu.
        assertEquals(mapOf("street" to "Sovetsky av.", "home" to "1"), (picked as Address).fields)
        awaitMain { activity.shown() is MenuFragment }
    }

    @Test
    fun anEmptyRequiredFieldIsRefusedAndNoConnectionOffersARetry() {
        // new-client has no addresses, so the empty image shows, and tapping it opens the form.
        val activity = openAddresses("new-client", select = false)
        val emptyImage = activity.findViewById<View>(R.id.addressEmptyImage)
        awaitMain { emptyImage.isShown }
        emptyImage.performClick()
        idle()

        activity.type("House", "5")
        activity.tapText("Save")
        // The empty Street is refused in the form: the dialog names it and the server still holds
        // nothing.
        assertEquals("Please fill in: Street", latestDialogMessage())
        tapInDialog("Cancel")
        assertEquals(emptyList<String>(), savedNames("new-client"))

        // With the server stopped, the save fails with the create error, whose dialog must offer
        // Repeat.
        server.stop()
        activity.type("Street", "Lenina")
        activity.tapText("Save")
        awaitMain { latestDialogMessage() == activity.getString(R.string.error_create_address) }
        ShadowDialog.getLatestDialog().window!!.decorView.findText("Repeat")!!
    }
}
