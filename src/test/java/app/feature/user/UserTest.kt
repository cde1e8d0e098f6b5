/*
 * Runs the profile and bonus-history screens against a stub server in which session s1 belongs to
 * the client PHONE. The property initializer picks a location, registers the session on the server
 * and stores it in SessionHolder before any activity is built. Tests confirm what the app saved by
 * reading the client back from server state through the client getter. openProfile waits for the
 * bonus-total text, which shows that the profile data has arrived.
 */
package app.feature.user

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bonus.adapter.BonusAdapter
import app.bonus.screen.BonusFragment
import app.location.SessionHolder
import auth.fragment.LoginFragment
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.bonus.view.BonusItemView
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.descendants
import stubs.server.dialogMessage
import stubs.server.findText
import stubs.server.shown
import stubs.server.startTestServer
import stubs.server.tapText
import stubs.server.typeInto

@RunWith(RobolectricTestRunner::class)
class UserTest {

    private val server = startTestServer().also {
        chooseTestLocation(it)
        it.state.getAsJsonObject("sessions").addProperty("s1", PHONE)
        SessionHolder.setSession("s1")
    }

    /**
     * A getter, so each access reads the server's current client entry, including changes made
     * after the test started.
     */
    private val client get() = server.state.getAsJsonObject("clients").getAsJsonObject(PHONE)

    @After
    fun tearDown() = server.stop()

    /**
     * The expected bonus text doubles as the signal that the profile has loaded.
     */
    private fun openProfile(bonuses: String) = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        openMenuItem(MenuTypeItem.PROFILE)
        awaitMain { window.decorView.findText(bonuses) != null }
    }

    @Test
    fun profileShowsTheClientSavesTheBirthdayOnceAndLogsOut() {
        val activity = openProfile("Bonuses: 190 B")
        assertNotNull(activity.window.decorView.findText("Anna"))
        assertNotNull(activity.window.decorView.findText(PHONE))
        // a date that doesn't exist is not a birthday
        activity.typeInto("Birthday (dd.mm.yyyy)", "31.02.1990")
        // The impossible date is refused with a dialog, and the server's birthday field stays JSON
        // null.
        activity.tapText("Save")
        assertEquals("The birthday is not valid or was already set.", dialogMessage())
        assertTrue(client["birthday"].isJsonNull)
        // The refusal dialog is dismissed before the next attempt.
        ShadowDialog.getLatestDialog().dismiss()
        activity.typeInto("Birthday (dd.mm.yyyy)", "01.02.1990")
        activity.tapText("Save")
        assertEquals("The profile is saved.", dialogMessage())
        assertEquals("01.02.1990", client["birthday"].asString)

        // A birthday can be set only once. The second save is refused, the field again shows the
        // saved date, and the server keeps the first value.
        activity.typeInto("Birthday (dd.mm.yyyy)", "02.02.1990")
        activity.tapText("Save")
        awaitMain { activity.window.decorView.findText("01.02.1990") != null }
        assertEquals("The birthday is not valid or was already set.", dialogMessage())
        assertEquals("01.02.1990", client["birthday"].asString)

        // Logging out clears the local session and removes s1 from the server's sessions, and the
        // login screen is then shown.
        activity.tapText("Log out")
        awaitMain { activity.shown() is LoginFragment }
        assertNull(SessionHolder.getSession())
        assertFalse(server.state.getAsJsonObject("sessions").has("s1"))
    }

    @Test
    fun bonusHistoryShowsEachTypesIconPagesOnAndShowsALoadError() {
        // Twenty gift bonuses of 1 each raise the shown total from 190 B to 210 B.
        repeat(20) { i -> client.getAsJsonArray("bonuses").add(JsonObject().apply {
            addProperty("id", "g$i"); addProperty("type", "gift"); addProperty("amount", 1)
        }) }
        val activity = openProfile("Bonuses: 210 B")
        activity.tapText("Bonuses: 210 B")
        // Both lambdas look the list up again on every call, because the bonus fragment's views
        // only exist after the tap.
        val list = { activity.window.decorView.descendants().filterIsInstance<RecyclerView>().first() }
        val adapter = { list().adapter as BonusAdapter }
        // The first page holds 20 entries.
        awaitMain { activity.shown() is BonusFragment && adapter().getDataSize() == 20 }

        // For each of the first four rows, child 0 is the icon, whose source resource is read
        // through its shadow. Child 2 of a row holds the amount text.
        val icons = (0..3).map { i ->
            val row = list().findViewHolderForAdapterPosition(i)!!.itemView as BonusItemView
            shadowOf((row.getChildAt(0) as ImageView).drawable).createdFromResId
        }
        assertEquals(listOf(R.drawable.ic_filled_food_and_drink, R.drawable.ic_handshake, R.drawable.ic_registration, R.drawable.ic_giftbox), icons)
        assertEquals("+40 B", ((list().findViewHolderForAdapterPosition(0)!!.itemView as BonusItemView).getChildAt(2) as TextView).text)

        // Scrolling far past the end triggers the next page, and the 23 entries then loaded are
        // the 20 of page one plus 3 more.
        list().scrollBy(0, 100000)
        awaitMain { adapter().getDataSize() == 23 }

        // Back on the profile with the server stopped, opening the history again has to end in the
        // load-error dialog.
        activity.onBackPressedDispatcher.onBackPressed()
        server.stop()
        activity.tapText("Bonuses: 210 B")
        assertEquals("Could not load the bonus history.", dialogMessage())
    }

    private companion object {
        /**
         * The same key names the client in the server's clients and is the value stored for
         * session s1.
         */
        const val PHONE = "+79001234567"
    }
}
