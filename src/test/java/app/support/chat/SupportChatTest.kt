/*
 * Opens the support chat in Robolectric against a stub server and reads the HTML page that the
 * chat's web view is given. openChat chooses the location, sets a session or a guest, builds the
 * activity and waits for the regional settings before it opens the chat item, so the settings are
 * in place when the chat is opened. chatPage waits until the web view has been loaded with data
 * and returns its shadow, which holds the loaded page. Some tests change the server's settings
 * before openChat to check what happens when the chat settings or the widget id are missing. The
 * page builder's static first-message flag is kept across tests in the same process, so it is
 * reset before each one.
 */
package app.support.chat

import android.os.Looper
import android.view.View
import android.webkit.WebView
import app.location.SessionHolder
import app.location.SettingsProvider
import app.locations.ui.ChooseLocationFragment
import app.menu.fragment.MenuFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import jivo.settings.JivoHtmlBuilder
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWebView
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.dialogMessage
import stubs.server.idle
import stubs.server.shown
import stubs.server.startTestServer
import stubs.server.tapInDialog
import stubs.server.tapText
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SupportChatTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    // Each test starts the app afresh: the chat's first message is not sent yet
    @Before
    fun newProcess() = JivoHtmlBuilder::class.java.getDeclaredField("firstMessageSent").run { isAccessible = true; setBoolean(null, false) }

    /**
     * The default string stands for a logged-in session; passing null opens the chat as a guest.
     */
    private fun openChat(session: String? = "demo-session"): ActivityController<MainActivity> {
        chooseTestLocation(server)
        SessionHolder.setSession(session)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitMain { SettingsProvider.getRegionalSettings() != null }
        controller.get().openMenuItem(MenuTypeItem.CHAT)
        return controller
    }

    // The chat's web view once its page is loaded
    private fun MainActivity.chatPage(): ShadowWebView {
        // The safe call waits out the moment before the web view is in the layout, and the load
        // check waits until the page data has been set.
        awaitMain { findViewById<WebView>(R.id.norneno_web_view)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        return shadowOf(findViewById<WebView>(R.id.norneno_web_view))
    }

    @Test
    fun chatPageHoldsTheChatIdsAndTheLastOrderInTheFirstPageOnly() {
        val controller = openChat()
        val activity = controller.get()
        val web = activity.chatPage()
        val webView = activity.findViewById<WebView>(R.id.norneno_web_view)
        val page = web.lastLoadDataWithBaseURL.data
        assertTrue(page.contains("site_id: \"shop-site-7\"") && page.contains("widget/hoshi-widget-3"))
        // the newest order of the session (shop.json), its date in the location's time zone
        assertTrue(page.contains("first_message: \"My last order is №3 of 14:00 3 June.\""))

        // Robolectric doesn't render pages, so the page-finished callback is called by hand, and
        // the looper then runs for 100 ms to let the mask and the progress view be hidden.
        web.webViewClient.onPageFinished(webView, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(activity.findViewById<View>(R.id.mask_view).isShown || activity.findViewById<View>(R.id.progress_view).isShown)

        // back from the background the chat starts again: the same chat, without the first message
        controller.pause().stop().start().resume()
        val again = web.lastLoadDataWithBaseURL.data
        assertTrue(again.contains("shop-site-7") && again.contains("first_message: \"\""))
    }

    @Test
    fun aGuestsChatOpensWithTheGreeting() {
        val activity = openChat(null).get()
        val page = activity.chatPage().lastLoadDataWithBaseURL.data
        assertTrue(page.contains("first_message: \"Hello! I have a question.\""))
    }

    @Test
    fun noChatSettingsStartOverOnceAtTheLocationChoice() {
        // With the chat settings removed, opening the chat ends on the location choice.
        server.state.getAsJsonObject("settings").remove("chat")
        val activity = openChat().get()
        awaitMain { activity.shown() is ChooseLocationFragment }
        // the saved location is chosen again: the menu opens and stays
        activity.tapText("Next")
        dialogMessage()
        tapInDialog("Next")
        awaitMain { activity.shown() is MenuFragment }
        idle()
        // After idling, the menu is still shown and the location isn't marked outdated, so the
        // return to the location choice happens only once.
        assertTrue(activity.shown() is MenuFragment && !SettingsProvider.isLocationOutdated)
    }

    @Test
    fun chatSettingsWithoutTheIdsShowTheDebugMessage() {
        // Only widget_id is removed and site_id is kept, yet the same message is shown.
        server.state.getAsJsonObject("settings").getAsJsonObject("chat").getAsJsonObject("fields").remove("widget_id")
        openChat()
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Server error Don't set SITE_ID_KEY or WIDGET_ID_KEY.", ShadowToast.getTextOfLatestToast())
    }
}
