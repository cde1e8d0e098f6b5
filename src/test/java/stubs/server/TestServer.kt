package stubs.server

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.location.LocationStore
import app.location.SettingsProvider
import com.norneno.data.dto.locations.Country
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R

// Starts the stub server and points the app at it, as the developer settings' test server
// (and forgets the location LocationStore keeps in memory: each test starts afresh, as its preferences do)
fun startTestServer(): StubServer = StubServer().also {
    LocationStore.clear()
    SettingsProvider.testServerUrl = it.start()
    SettingsProvider.isTestServer = true
}

// Runs the main looper until the condition holds (an answer came back), for at most 10 s
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        Thread.sleep(5)
    }
    assertTrue("no answer in time", condition())
}

// Runs what the main looper has due now
fun idle() = shadowOf(Looper.getMainLooper()).idle()

// Saves the stub server's first country, city and district as the chosen location
fun chooseTestLocation(server: StubServer) {
    val country = com.google.gson.Gson().fromJson(server.state.getAsJsonArray("countries")[0], Country::class.java)
    LocationStore.setCountry(country)
    LocationStore.setCity(country.cityList[0])
    LocationStore.setDistrict(country.cityList[0].districts[0])
}

// The shown view whose text is the given one
fun View.findText(text: String): View? = when {
    this is TextView && this.text.toString() == text && isShown -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}

// Taps the shown text, as a user would: the tap goes to the text's nearest clickable view
fun Activity.tapText(text: String) {
    awaitMain { window.decorView.findText(text) != null }
    var view: View = window.decorView.findText(text)!!
    while (!view.isClickable) view = view.parent as View
    view.performClick()
    idle()
}

// Whether the text is shown
fun Activity.shows(text: String) = window.decorView.findText(text) != null

// The view and all views under it
fun View.descendants(): Sequence<View> = sequenceOf(this) +
    ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).descendants() } } ?: emptySequence())

// Types into the shown field with the given hint
fun Activity.typeInto(hint: String, text: String) =
    (window.decorView.descendants().first { it is EditText && it.hint == hint && it.isShown } as EditText).setText(text)

// The fragment in MainActivity's main container
fun MainActivity.shown() = supportFragmentManager.findFragmentById(R.id.mainContainer)

// The message of the dialog shown last (awaited)
fun dialogMessage(): String {
    awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true }
    return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.custom_dialog_message).text.toString()
}

// The message of the dialog shown last, showing or not, as it is now (not awaited)
fun latestDialogMessage() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.custom_dialog_message)?.text?.toString()

// Taps the text in the dialog shown last
fun tapInDialog(text: String) {
    ShadowDialog.getLatestDialog().window!!.decorView.findText(text)!!.performClick()
    idle()
}
