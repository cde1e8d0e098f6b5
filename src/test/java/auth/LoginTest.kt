/*
 * Logs in through the profile item: phone, captcha answer, "Get code", then the code screen and
 * "Log in". The server is started and the location chosen as each test instance is created, so
 * both hold before any activity is built. captcha scans every TextView on screen for a sum like "3
 * + 4 = ?", and answer waits for one and computes it. sentCode reads the code the server stored
 * for a phone, so the test types the same code a user would get. The second test goes through a
 * refused session, a wrong captcha, an unknown referral code and a new phone that signs up with a
 * name and a code from a call.
 */
package auth

import android.app.Activity
import android.widget.TextView
import app.location.SessionHolder
import app.menu.fragment.MenuFragment
import auth.fragment.AuthCodeFragment
import auth.fragment.LoginFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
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
class LoginTest {

    private val server = startTestServer().also { chooseTestLocation(it) }

    @After
    fun tearDown() = server.stop()

    /**
     * matchEntire needs the whole text to match; views that aren't TextViews match against "" and
     * are dropped.
     */
    private fun captcha(activity: Activity) = activity.window.decorView.descendants()
        .mapNotNull { Regex("(\\d+) \\+ (\\d+) = \\?").matchEntire((it as? TextView)?.text ?: "") }.firstOrNull()

    // The sum asked by the captcha on screen, once it came
    private fun answer(activity: Activity): String {
        awaitMain { captcha(activity) != null }
        // For "3 + 4 = ?" the groups after the whole match are "3" and "4", which gives "7".
        return captcha(activity)!!.groupValues.drop(1).sumOf { it.toInt() }.toString()
    }

    private fun sentCode(phone: String) = server.state.getAsJsonObject("codes").getAsJsonObject(phone)["code"].asString

    private fun openLogin() = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        openMenuItem(MenuTypeItem.PROFILE)
        awaitMain { shown() is LoginFragment }
    }

    @Test
    fun theRightCodeAfterAWrongOneSavesTheSessionAndOpensTheMenu() {
        val activity = openLogin()
        // The phone is typed with spaces and a dash; the code screen shows it as +79001234567.
        activity.typeInto("Phone", "+7 900 123-45-67")
        activity.typeInto("Answer", answer(activity))
        activity.tapText("Get code")
        awaitMain { activity.window.decorView.findText("Enter the code sent by SMS to +79001234567") != null }

        val code = sentCode("+79001234567")
        // Picks a code that can't be the one sent, so the first try is wrong in every case.
        activity.typeInto("Code", if (code == "0000") "1111" else "0000")
        activity.tapText("Log in")
        assertEquals("The code is wrong. Check the SMS and try again.", dialogMessage())
        assertTrue(activity.shown() is AuthCodeFragment)

        activity.typeInto("Code", code)
        activity.tapText("Log in")
        awaitMain { activity.shown() is MenuFragment }
        // The server keeps each session under its token, mapped to the phone that logged in.
        assertEquals("+79001234567", server.state.getAsJsonObject("sessions")[SessionHolder.getSession()].asString)
        assertEquals("Anna", SessionHolder.getClient()?.name)
    }

    @Test
    fun lostSessionRetriedWrongCaptchaRenewedUnknownReferralRefusedNewPhoneSignsUpByCall() {
        val activity = openLogin()
        val first = answer(activity)
        activity.typeInto("Phone", "+79001234567")
        // Appending "1" makes the answer wrong: "7" becomes "71".
        activity.typeInto("Answer", first + "1")
        SessionHolder.setSession("lost") // refused by the server: the form is sent again without it
        activity.tapText("Get code")
        assertEquals("The captcha is wrong. Try again.", dialogMessage())
        // The refused session is cleared on the app's side.
        assertEquals(null, SessionHolder.getSession())
        // One stored captcha together with one on screen means the wrong captcha was replaced, not
        // added to.
        awaitMain { server.state.getAsJsonObject("captchas").size() == 1 && captcha(activity) != null }

        activity.typeInto("Answer", answer(activity))
        activity.typeInto("Referral code (optional)", "NOPE")
        // Closes the captcha error dialog so the next dialog read is the referral error.
        ShadowDialog.getLatestDialog().dismiss()
        activity.tapText("Get code")
        assertEquals("This referral code was not found.", dialogMessage())

        activity.typeInto("Referral code (optional)", "ANNA7")
        activity.typeInto("Phone", "+79005550000")
        activity.tapText("Get code")
        // A phone the server doesn't know asks for a name before any code is sent.
        awaitMain { activity.window.decorView.findText("What is your name?") != null }
        activity.typeInto("Your answer", "Boris")
        activity.tapText("Next")
        // For this phone the code comes as the last four digits of a calling number, and the
        // server stores it the same way as an SMS code.
        awaitMain { activity.window.decorView.findText("Enter the last 4 digits of the number that calls +79005550000") != null }
        activity.typeInto("Code", sentCode("+79005550000"))
        activity.tapText("Log in")
        awaitMain { activity.shown() is MenuFragment }
        assertEquals("Boris", server.state.getAsJsonObject("clients").getAsJsonObject("+79005550000")["name"].asString)
        assertNotEquals(null, SessionHolder.getSession())
    }
}
