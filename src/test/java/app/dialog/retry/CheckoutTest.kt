/*
 * Tests basket, checkout, payment and thank-you behaviour of MainActivity against the stub server,
 * on a screen 360 dp wide and 2000 dp tall. start picks the test location, sets session-1, builds
 * the activity and waits for regional settings and branch data. With basket it also adds two
 * Margheritas and opens the basket. Tests then override settings and opening hours through
 * settings and hours, and read the orders and transactions the server received from server.state.
 * Branch data is held in BranchDataCache, so tearDown clears it as well as stopping the server.
 */
package app.dialog.retry

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.history.fragment.OrderHistoryFragment
import app.location.LocationStore
import app.location.SessionHolder
import app.location.SettingsProvider
import app.preorder.PreOrderPicker
import app.webpayment.WebPaymentFragment
import com.google.gson.Gson
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.domain.device.CalendarHolder
import com.norneno.domain.helpers.OrderAvailability
import com.norneno.domain.payment.GooglePayManager
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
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
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class CheckoutTest {

    private val server = startTestServer()
    /**
     * Assigned only in start, which every test calls first.
     */
    private lateinit var activity: MainActivity

    @After
    fun tearDown() {
        server.stop()
        // hours() writes into this cache, so it is cleared here.
        BranchDataCache.setData(null)
    }

    /**
     * Depth-first search for the first EditText whose hint equals the text. A view that is not a
     * group yields null, so a missing field makes the !! in type throw.
     */
    private fun View.input(hint: String): EditText? =
        if (this is EditText) takeIf { it.hint == hint } else (0 until ((this as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { (this as ViewGroup).getChildAt(it).input(hint) }

    /**
     * Each pair is hint to text, so "Name" to "Anna" fills the field whose hint is Name.
     */
    private fun type(vararg texts: Pair<String, String>) = texts.forEach { (hint, text) -> activity.window.decorView.input(hint)!!.setText(text) }

    /**
     * Parses the JSON as RegionalSettings and hands it to SettingsProvider. Each call builds the
     * settings from its own JSON alone, so "{}" carries no block_app or pre-order fields.
     */
    private fun settings(json: String) = SettingsProvider.setRegionalSettings(Gson().fromJson(json, RegionalSettings::class.java))

    /**
     * delivery and pickup are JSON arrays of opening and closing time, and pickup defaults to the
     * delivery hours. In these tests ["00:00","24:00"] is open all day and ["00:00","00:00"] is
     * closed.
     */
    private fun hours(delivery: String, pickup: String = delivery) =
        BranchDataCache.setData(Gson().fromJson("""{"work_time":{"delivery":$delivery,"pickup":$pickup}}""", BranchDataResponse::class.java))

    // The stub server's first city's menu; basket: two Margheritas added and the basket's screen opened from its bar
    private fun start(basket: Boolean) {
        chooseTestLocation(server)
        SessionHolder.setSession("session-1")
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The checks below read regional settings and branch data, so both must have arrived from
        // the server first.
        awaitMain { SettingsProvider.getRegionalSettings() != null && BranchDataCache.getData() != null }
        if (!basket) return
        activity.tapText("Pizza")
        repeat(2) {
            var row = activity.window.decorView.findText("Margherita")!!
            // findText returns the text's own view, and its parents are climbed up to the
            // FoodItemView row that holds the add button.
            while (row !is FoodItemView) row = row.parent as View
            row.findViewById<View>(R.id.foodAdd).performClick()
        }
        // The bar shows the two Margheritas at 900 ₽ in all.
        activity.tapText("Basket: 2 · 900 ₽")
    }

    private fun lastOrder() = server.state.getAsJsonArray("orders").last().asJsonObject

    @Test
    fun theFormIsCheckedTheOrderSentToASavedAddressThankedAndTheBasketEmptied() {
        start(basket = true)
        // Sending an empty form shows the first missing-field message.
        activity.tapText("Send order · 900 ₽")
        assertEquals("Enter your name", latestDialogMessage())
        tapInDialog("OK")

        type("Name" to "Anna", "Phone" to "+79990001122")
        activity.tapText("Choose a saved address")
        activity.tapText("Sovetsky av., 1")
        // Choosing a saved address returns to ProcessOrderFragment with the street filled in from
        // it.
        awaitMain { activity.shown() is ProcessOrderFragment }
        assertEquals("Sovetsky av.", activity.window.decorView.input("Street")!!.text.toString())
        activity.tapText("Lemonade") // the gift of the offer from 800 ₽
        activity.tapText("Send order · 900 ₽")
        awaitMain { latestDialogMessage() == "An operator will contact you within 15 minutes." }
        tapInDialog("OK")

        awaitMain { activity.shown() is OrderHistoryFragment }
        assertTrue(activity.basket.isEmpty())
        // The server received the session id, the saved address as one string, and the total as a
        // number rendered 900.0.
        assertEquals(listOf("session-1", "Sovetsky av., 1", "900.0"), listOf("session", "address", "total").map { lastOrder()[it].asString })
        // Items go out by name and count, with the gift sent at count 1.
        assertEquals("""[{"name":"Margherita","count":2},{"name":"Lemonade","count":1}]""", lastOrder()["items"].toString())
    }

    @Test
    fun aPickupOrderIsPaidByCardOnThePaymentPageAndItsTransactionChecked() {
        start(basket = true)
        type("Name" to "Anna", "Phone" to "+79990001122")
        activity.tapText("Pickup")
        // The chooser's text names the current pickup point, and a point is then picked by its
        // name and street.
        activity.tapText("Pickup at: Hoshi on Sovetsky")
        activity.tapText("Hoshi on Sovetsky\nSovetsky av. 1")
        awaitMain { activity.shown() is ProcessOrderFragment }
        activity.tapText("Card online")
        activity.tapText("Send order · 900 ₽")
        // Card online makes sending lead to the web payment page instead of the thank-you dialog.
        awaitMain { activity.shown() is WebPaymentFragment }

        // the page's Pay link as a browser follows it: the server's redirect goes to the web view
        val webView = activity.findViewById<NorneNoWebView>(R.id.webPaymentWebView)
        // The page the web view last loaded is fetched again directly from the stub server.
        val page = URL(shadowOf(webView).lastLoadedUrl)
        // The href of the link whose text is Pay is resolved against the page URL.
        val link = URL(page, Regex("href=\"([^\"]*)\">Pay<").find(page.readText())!!.groupValues[1]).openConnection() as HttpURLConnection
        // Redirects aren't followed, so the Location header can be read and passed to the web view
        // client.
        link.instanceFollowRedirects = false
        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link.getHeaderField("Location"))
        awaitMain { activity.shown() is ProcessOrderFragment && latestDialogMessage() == "Your order is paid. An operator will contact you within 15 minutes." }

        assertEquals("paid", server.state.getAsJsonArray("transactions").last().asJsonObject["status"].asString)
        // The pickup point's street is sent as the order's address.
        assertEquals("Sovetsky av. 1", lastOrder()["address"].asString)
    }

    @Test
    fun checkBasketRefusesABlockedOrClosedShopAndAPickupWithoutAddresses() {
        start(basket = false)
        val basket = activity.basket
        // Sets delivery or pickup and runs checkBasket. It returns null when the order is allowed,
        // otherwise the dialog message, which it dismisses so the next call reads its own dialog.
        fun refusal(pickup: Boolean): String? {
            basket.pickup = pickup
            return if (OrderAvailability.checkBasket(activity, basket)) null else latestDialogMessage().also { tapInDialog("OK") }
        }
        settings("""{"info":{"options":{"block_app":true}}}""")
        // With block_app the order is refused, here for delivery.
        assertEquals("The shop is closed now", refusal(false))

        settings("{}")
        // Delivery is closed while pickup is open all day.
        hours("""["00:00","00:00"]""", """["00:00","24:00"]""")
        assertEquals(false to true, OrderAvailability.isOrderAvailable(isDelivery = true) to OrderAvailability.isOrderAvailable(isDelivery = false))
        // Refusing delivery switches the basket to pickup, as the next assertion checks.
        assertEquals("Delivery is closed now. Please order during opening hours.", refusal(false))
        assertTrue(basket.pickup) // pickup works: the basket's screen opens with it next
        // With pre-orders enabled, closed delivery is no longer refused.
        settings("""{"pre_order_settings":{"enable":true}}""")
        assertNull(refusal(false))

        settings("{}")
        // With pickup closed, pickup is refused and the basket goes back to delivery.
        hours("""["00:00","24:00"]""", """["00:00","00:00"]""")
        assertEquals("Pickup is closed now. Please order during opening hours.", refusal(true))
        assertEquals(false, basket.pickup)

        // Both open all day. In the country's second city pickup is refused for lack of an
        // address, while delivery passes.
        hours("""["00:00","24:00"]""")
        LocationStore.setCity(LocationStore.getCountry()!!.cityList[1])
        assertEquals("The shop has no pickup address in your city.", refusal(true))
        assertNull(refusal(false))
    }

    @Test
    fun preOrderTimesAreRefusedBeforeNowUnderTheMinimumOverTheMaximumDaysAndOutOfHours() {
        start(basket = false)
        // Pre-orders need at least 60 minutes' lead and at most 2 days ahead, and the day's hours
        // are 10:00 to 22:00.
        settings("""{"pre_order_settings":{"enable":true,"min_time":60,"max_days":2}}""")
        hours("""["10:00","22:00"]""")
        val picker = PreOrderPicker()
        var answer: String? = null
        // Either callback writes answer, so pick returns the error text or "accepted " plus the
        // formatted time.
        picker.onTimeError = { answer = it }
        picker.onDateSelected = { answer = "accepted " + picker.formatCalendar(it) }
        fun pick(time: Calendar): String? {
            // Shows the picker at the given time, idles so the dialog appears, and confirms it
            // with OK.
            picker.show(activity, time)
            idle()
            tapInDialog("OK")
            return answer
        }
        fun inMinutes(minutes: Int) = CalendarHolder.now().apply { add(Calendar.MINUTE, minutes) }
        // The given number of days ahead, at the given hour with minute 0.
        fun at(days: Int, hour: Int) = CalendarHolder.now().apply { add(Calendar.DAY_OF_MONTH, days); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0) }

        // a time checked before any dialog: the delivery's hours end 60 minutes later for it too
        assertTrue(PreOrderPicker().isAvailable(at(1, 22)))
        assertEquals("That time has passed.", pick(inMinutes(-60)))
        // 20 minutes ahead is under the 60-minute minimum.
        assertEquals("Please choose a time at least 60 minutes from now.", pick(inMinutes(20)))
        // 4 days ahead is past max_days 2.
        assertEquals("Please choose a time within 2 days.", pick(at(4, 12)))
        // 03:00 is out of hours. The message shows the hours 60 minutes later, so 10:00-22:00
        // becomes 11:00-23:00.
        assertEquals("Delivery times that day: 11:00 - 23:00.", pick(at(1, 3)))
        assertEquals("accepted " + picker.formatCalendar(at(1, 12)), pick(at(1, 12)))

        picker.isPickup = true
        // For pickup at address 1 the pickup hours apply, and closed all day refuses that day.
        picker.pickupAddress = PickupAddress(1)
        hours("""["10:00","22:00"]""", """["00:00","00:00"]""")
        assertEquals("There is no pickup on that day.", pick(at(1, 12)))
    }

    // Sent and open: the first test; paid and open: the card's
    @Test
    fun theThankYouTextFollowsThePaymentTheOpeningHoursAndTheShopsTexts() {
        start(basket = true)
        awaitMain { activity.shown() is ProcessOrderFragment }
        val fragment = activity.shown() as ProcessOrderFragment
        // Sets the hours open or closed all day, shows the thanks for a paid or unpaid order with
        // message settings parsed from the JSON, and returns the dialog text.
        fun thanks(paid: Boolean, open: Boolean, settings: String): String? {
            hours(if (open) """["00:00","24:00"]""" else """["00:00","00:00"]""")
            fragment.showOrderSentMessage(paid, Gson().fromJson(settings, MessageSettings::class.java))
            return latestDialogMessage()
        }
        // Unpaid and closed gives the when-we-open text.
        assertEquals("We will contact you when we open.", thanks(false, false, "{}"))
        assertEquals("Your order is paid. We will contact you when we open.", thanks(true, false, """{"prepayment_order":true}"""))
        // permanent_client with open hours gives the plain sent text.
        assertEquals("Your order has been sent.", thanks(false, true, """{"permanent_client":true}"""))
        // Paid and closed but without prepayment_order also gives the plain sent text.
        assertEquals("Your order has been sent.", thanks(true, false, "{}"))
        // A custom work text replaces the open-hours message.
        assertEquals("Open!", thanks(false, true, """{"custom_texts":{"work":"Open!"}}"""))
        // The prepayment_and_not_work text replaces the message when the order is paid, prepayment
        // is on and the shop is closed.
        assertEquals("Paid", thanks(true, false, """{"prepayment_order":true,"custom_texts":{"prepayment_and_not_work":"Paid"}}"""))
    }

    @Test
    fun googlePayIsCancelledWithoutATokenAndPaysTheOrderWithOne() {
        start(basket = true)
        type("Name" to "Anna", "Phone" to "+79990001122", "Street" to "Lenin st.", "House" to "5")
        activity.tapText("Google Pay")
        val orders = server.state.getAsJsonArray("orders").size()
        activity.tapText("Send order · 900 ₽")
        // Without a Google Pay token the send is cancelled, and the server's order count is
        // unchanged.
        assertEquals(orders, server.state.getAsJsonArray("orders").size())
        // With testToken set, sending completes and a paid transaction is recorded.
        GooglePayManager.testToken = "token-1"
        activity.tapText("Send order · 900 ₽")
        awaitMain { latestDialogMessage() == "Your order is paid. An operator will contact you within 15 minutes." }
        assertEquals("paid", server.state.getAsJsonArray("transactions").last().asJsonObject["status"].asString)
    }
}
