/*
 * Goes through the vacancies screen: a list filtered by the chosen city, a vacancy's details, and
 * an application with a gallery photo, a date, a phone and a name. dialogText and tapDialog work
 * only on the latest dialog while it is showing, and type finds a field from the text of its
 * title. The test reads the server's state to see what was sent: no candidates after the refused
 * send, and exactly one candidate with the form's fields after the accepted one. Removing the
 * vacancy on the server then makes a second send fail with the server's error. It ends with a date
 * check on WheelPicker that stands apart from the flow.
 */
package app.vacancies

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.idle
import stubs.server.startTestServer
import stubs.server.tapText
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VacanciesTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    /**
     * Gives null when there is no dialog or the latest one is hidden, so awaitMain goes on polling
     * until the wanted dialog shows.
     */
    private fun dialogText(text: String): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.findText(text)

    // Taps the shown dialog's text (its button)
    private fun tapDialog(text: String) {
        awaitMain { dialogText(text) != null }
        var view = dialogText(text)!!
        // The text view inside a button may not take clicks itself, so the loop climbs to the
        // first ancestor that does.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        idle()
    }

    // Types into the text field under the title
    private fun Activity.type(title: String, text: String) =
        ((window.decorView.findText(title)!!.parent as ViewGroup).getChildAt(1) as EditText).setText(text)

    @Test
    fun theCityVacanciesAreShownAndAnApplicationWithPhotoAndNameReachesTheServer() {
        chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openMenuItem(MenuTypeItem.VACANCIES)

        // the chosen city's vacancy only, its salary formatted
        awaitMain { activity.window.decorView.findText("Barista") != null }
        assertNotNull(activity.window.decorView.findText("from 30 000"))
        assertNull(activity.window.decorView.findText("Courier"))

        activity.tapText("Barista")
        awaitMain { activity.window.decorView.findText("Experience from a year") != null }
        assertNotNull(activity.window.decorView.findText("Shifts 2/2"))
        activity.tapText("Apply")

        // a photo from the gallery
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.tapText("Add your photo")
        tapDialog("From the gallery")
        // The gallery choice starts an activity for a result with ACTION_PICK; the test answers it
        // below with a file URI, as a gallery would.
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, gallery.action)
        // Ten bytes, 0 to 9, which is the photo_bytes of 10 that the server records.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(10) { it.toByte() }) }
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        idle()

        activity.tapText("Date of birth")
        // OK takes the date the dialog opens with, so the date field isn't empty.
        tapDialog("OK")
        activity.type("Phone", "+79991234567")

        // no name: refused, nothing sent
        activity.tapText("Send")
        awaitMain { dialogText("Enter your name") != null }
        tapDialog("OK")
        // No candidates key at all means the refused form reached the server not even once.
        assertNull(server.state["candidates"])

        activity.type("Your name", "Anna")
        activity.tapText("Telegram")
        activity.tapText("Send")
        awaitMain { dialogText("Your application has been sent") != null }
        val candidate = server.state.getAsJsonArray("candidates").single().asJsonObject
        assertEquals("v1", candidate["vacancy_id"].asString)
        assertEquals("Anna", candidate["name"].asString)
        assertEquals("+79991234567", candidate["phone"].asString)
        // Gender and education are never set by the test, so these are the values the form sends
        // without any input.
        assertEquals("male", candidate["gender"].asString)
        assertEquals("higher", candidate["education"].asString)
        assertEquals("[\"telegram\"]", candidate["messengers"].toString())
        assertEquals(10, candidate["photo_bytes"].asInt)

        // closed before a second application: the server's error is shown
        tapDialog("OK")
        // The vacancy at index 0 is the one the application names ("v1"), so the next send names a
        // vacancy the server no longer has and is answered with error 12.
        server.state.getAsJsonArray("vacancies").remove(0)
        activity.tapText("Send")
        awaitMain { dialogText("Server error 12.") != null }

        // a date set on the wheels brings its month's days
        assertEquals(28, (WheelPicker(activity).apply { date = "2001-02-10" }.getChildAt(0) as NumberPicker).maxValue)
    }
}
