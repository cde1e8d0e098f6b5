/*
 * Covers the order-history screen, with its paged list, details, empty state and connection error,
 * and also OrderStatusHelper's rules for status mapping, titles, colours, the timer and long
 * waiting. UI tests go through openHistory, which picks a location, sets the session, builds the
 * activity and waits for regional settings before opening the history item. The helper tests build
 * Order values through order(), with times measured back from now.
 */
package app.history

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.history.adapter.OrderHistoryAdapter
import app.history.fragment.OrderDetailsFragment
import app.location.SessionHolder
import app.location.SettingsProvider
import app.menu.fragment.MenuFragment
import com.google.gson.Gson
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.history.OrderStatus
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.domain.App
import com.norneno.domain.helpers.OrderStatusHelper
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.shown
import stubs.server.shows
import stubs.server.startTestServer
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
class OrderHistoryTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    /**
     * A null session stands for a guest. Regional settings are awaited so that the history opens
     * with them already loaded.
     */
    private fun openHistory(session: String?): MainActivity {
        chooseTestLocation(server)
        SessionHolder.setSession(session)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitMain { SettingsProvider.getRegionalSettings() != null }
        activity.openMenuItem(MenuTypeItem.ORDER_HISTORY)
        return activity
    }

    @Test
    fun ordersArePagedWithTheirStatusAndOneOpensItsDetails() {
        val orders = server.state.getAsJsonArray("orders")
        // the newest order's countdown began 10 minutes ago; 20 older orders fill more than a page
        orders[2].asJsonObject.addProperty("timestamp_countdown", System.currentTimeMillis() - 600_000)
        // Each copy of the first order gets a unique id, a number from 100 to 119 and status
        // confirmed. Dates fall by 1 ms per copy, so Order №119 is the oldest.
        repeat(20) { i ->
            orders.add(orders[0].deepCopy().asJsonObject.apply {
                addProperty("id", "old$i"); addProperty("number", "${100 + i}")
                addProperty("date", 1_600_000_000_000L - i); addProperty("status", "confirmed")
            })
        }
        val activity = openHistory("demo-session")
        awaitMain { activity.shows("Order №3") }
        // The seeded orders show their status titles, and the order whose countdown was started
        // shows its remaining time.
        assertTrue(activity.shows("In the kitchen") && activity.shows("Ready in about 30 min.") && activity.shows("Done"))

        val list = activity.findViewById<RecyclerView>(R.id.historyOrderList)
        val adapter = list.adapter as OrderHistoryAdapter
        // 20 is one page. After the scroll the list holds 23 orders: the 3 seeded ones plus the 20
        // copies.
        assertEquals(20, adapter.getDataSize())
        list.scrollBy(0, 1_000_000)
        awaitMain { adapter.getDataSize() == 23 }
        // Position 22 is the last row, the oldest copy, Order №119.
        list.scrollToPosition(22)
        awaitMain { activity.shows("Order №119") }

        list.scrollToPosition(0)
        awaitMain { activity.shows("Order №2") }
        // The order's contents are absent from the list row and appear only in its details,
        // together with the address.
        val contents = "2 × Philadelphia roll\n1 × Green tea\n1250 ₽"
        assertFalse(activity.shows(contents))
        activity.tapText("Order №2")
        assertTrue(activity.shown() is OrderDetailsFragment)
        assertTrue(activity.shows(contents) && activity.shows("Lenin st. 5"))
    }

    @Test
    fun noOrdersShowTheEmptyStateWhoseIconOpensTheMenu() {
        val activity = openHistory(null) // a guest: no session, no orders
        // The safe call allows for the view not existing yet while the screen is still being
        // built.
        awaitMain { activity.findViewById<View>(R.id.emptyImageHistoryContainer)?.isShown == true }
        activity.findViewById<View>(R.id.orderHistoryEmptyIcon).performClick()
        awaitMain { activity.shown() is MenuFragment }
    }

    @Test
    fun noConnectionShowsTheError() {
        // The location is chosen while the server is running, then the server is stopped so the
        // history request fails.
        chooseTestLocation(server)
        server.stop()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openMenuItem(MenuTypeItem.ORDER_HISTORY)
        awaitMain { ShadowDialog.getLatestDialog()?.window?.decorView?.findText(activity.getString(R.string.error_loading_history)) != null }
        // The empty state is shown behind the error dialog.
        assertTrue(activity.findViewById<View>(R.id.emptyImageHistoryContainer).isShown)
    }

    /**
     * The minutes and startedAgo values fill the last two constructor arguments. startedAgo
     * becomes an absolute time, now minus that many ms, or null when it is omitted.
     */
    private fun order(status: String, minutes: Int? = null, startedAgo: Long? = null) =
        Order("x", "9", 0, status, null, null, null, minutes, startedAgo?.let { System.currentTimeMillis() - it })

    @Test
    fun statusMappingTitlesAndColours() {
        assertEquals(OrderStatus.STATUS_IN_KITCHEN, OrderStatusHelper.toOrderStatus(order("in_kitchen")))
        // An unknown status such as lost maps to not processed and gets the Not processed title.
        assertEquals(OrderStatus.STATUS_NOT_PROCESSED, OrderStatusHelper.toOrderStatus(order("lost")))
        assertEquals("On the way", OrderStatusHelper.statusTitle("in_transit"))
        assertEquals("Not processed", OrderStatusHelper.statusTitle("lost"))
        // A null status gives an empty title and the same grey as not_processed.
        assertEquals("", OrderStatusHelper.statusTitle(null))
        val context = App.instance
        assertEquals(context.getColor(R.color.pinkish_red), OrderStatusHelper.statusColor(context, "canceled"))
        assertEquals(context.getColor(R.color.pea_green), OrderStatusHelper.statusColor(context, "done"))
        assertEquals(context.getColor(R.color.grey_silver), OrderStatusHelper.statusColor(context, "not_processed"))
        assertEquals(context.getColor(R.color.grey_silver), OrderStatusHelper.statusColor(context, null))
    }

    @Test
    fun timerRunsForOpenOrdersAndLongWaitingNeedsTheSetting() {
        // The timer runs only for an open status that also has minutes set.
        assertTrue(OrderStatusHelper.isTimerActive(order("in_kitchen", 30, 0)))
        assertFalse(OrderStatusHelper.isTimerActive(order("in_kitchen", null, 0)))
        assertFalse(OrderStatusHelper.isTimerActive(order("done", 30, 0)))

        // An in_transit order with 30 minutes, started 60 s ago, counts as long waiting only once
        // the server's regional settings are set. Until then isLongWaiting returns false.
        val late = order("in_transit", 30, 60_000)
        assertFalse(OrderStatusHelper.isLongWaiting(late))
        SettingsProvider.setRegionalSettings(Gson().fromJson(server.state["settings"], RegionalSettings::class.java))
        assertTrue(OrderStatusHelper.isLongWaiting(late))
        // With the settings loaded, an order started just now, a canceled one and one with an
        // empty status are still not long waiting.
        assertFalse(OrderStatusHelper.isLongWaiting(order("in_transit", 30, 0)))
        assertFalse(OrderStatusHelper.isLongWaiting(order("canceled", 30, 60_000)))
        assertFalse(OrderStatusHelper.isLongWaiting(order("", 30, 60_000)))
    }
}
