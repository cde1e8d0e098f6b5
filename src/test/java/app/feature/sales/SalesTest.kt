/*
 * Drives the sales screen of MainActivity under Robolectric against a stub server whose JSON state
 * the tests edit while they run. Each test builds its activity through openSales or
 * openSalesAnswered, then uses the stub helpers to wait on the main thread and to read or tap
 * text. Changes made to the offers array reach the app only on its next request, so adding or
 * removing an offer before a pull decides what the refreshed list receives. The pull helper
 * performs a swipe as touch events and then calls the refresh listener itself. The server is
 * stopped after every test.
 */
package app.feature.sales

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialogs.getColorCompatAttr
import app.location.SettingsProvider
import com.google.gson.JsonObject
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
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
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.idle
import stubs.server.shows
import stubs.server.startTestServer
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
class SalesTest {

    /**
     * JUnit creates a new instance for each test method, so each test gets its own server and its
     * own state.
     */
    private val server = startTestServer()
    /**
     * A live reference into the server's state: adding to or removing from it changes what the
     * server returns on the next request.
     */
    private val offers = server.state.getAsJsonObject("menu").getAsJsonArray("special_offers")

    // No branch data cached by an earlier test: the screen's first answer is the server's
    init { BranchDataCache.setData(null) }

    @After
    fun tearDown() = server.stop()

    /**
     * Opens the sales item without waiting for any server answer, which the offline pass and the
     * toolbar check rely on.
     */
    private fun openSales(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        openMenuItem(MenuTypeItem.SALE)
        idle()
    }

    // The menu's branch data answered, then the sales screen opened and its own answer awaited (a later one would replace a refreshed list)
    private fun openSalesAnswered(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().apply {
        // The first wait lets the menu's own branch-data load finish, and clearing the cache
        // afterwards means the second wait can only pass once the sales screen's request has
        // stored fresh data.
        awaitMain { BranchDataCache.getData() != null }
        BranchDataCache.setData(null)
        openMenuItem(MenuTypeItem.SALE)
        awaitMain { BranchDataCache.getData() != null }
    }

    // Pulls the list down as a user would, past the distance that refreshes it; Robolectric draws no
    // frames, so the spinner's animation, whose end calls the layout's listener, is ended here
    private fun SwipeRefreshLayout.pull() {
        // All events share one down time, so they form a single gesture.
        val t = SystemClock.uptimeMillis()
        // Touches the horizontal middle of the layout, and each event is recycled right after
        // dispatch.
        fun touch(action: Int, y: Float) = MotionEvent.obtain(t, t, action, width / 2f, y, 0).let { dispatchTouchEvent(it); it.recycle() }
        touch(MotionEvent.ACTION_DOWN, 10f)
        (1..10).forEach { touch(MotionEvent.ACTION_MOVE, 10f + it * 80) }
        touch(MotionEvent.ACTION_UP, 810f)
        // Confirms the gesture alone put the layout into refreshing before the listener is fetched
        // by reflection and invoked.
        assertTrue(isRefreshing)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun theInformingOffersShowAsSalesWhoseExpandedDetailsStaySoAcrossARefresh() {
        chooseTestLocation(server)
        val activity = openSalesAnswered()
        awaitMain { activity.shows("Pizza day") }
        // Only Pizza day is listed at first, and its details stay hidden until it is tapped.
        assertNull(activity.window.decorView.findText("Free lemonade"))
        assertNull(activity.window.decorView.findText("Every Tuesday"))
        activity.tapText("Pizza day")
        assertNotNull(activity.window.decorView.findText("Every Tuesday"))

        // Appended to the live server state, so only the refresh brings this offer in.
        offers.add(JsonObject().apply {
            addProperty("id", 3)
            addProperty("name", "Sushi week")
            addProperty("description", "Rolls -20%")
            addProperty("is_informing", true)
        })
        val refresh = activity.findViewById<SwipeRefreshLayout>(R.id.sales_view_refresh)
        refresh.pull()
        awaitMain { activity.shows("Sushi week") }
        assertFalse(refresh.isRefreshing)
        // Pizza day keeps its expanded details across the refresh, the new offer starts collapsed,
        // and a second tap on Pizza day collapses it.
        assertNotNull(activity.window.decorView.findText("Every Tuesday"))
        assertNull(activity.window.decorView.findText("Rolls -20%"))
        activity.tapText("Pizza day")
        assertNull(activity.window.decorView.findText("Every Tuesday"))
    }

    @Test
    fun noInformingOfferOrNoConnectionShowsTheRecolouredEmptyPictureUntilARefreshFindsSales() {
        // The first offer is taken out and kept, so it can be put back before the final pull.
        val pizzaDay = offers.remove(0)
        chooseTestLocation(server)
        val url = SettingsProvider.testServerUrl
        lateinit var activity: MainActivity
        // The offline pass runs first and points the app at a local address in place of the stub
        // server. The second pass restores the saved URL. Both passes must end on the empty
        // picture with the list hidden.
        listOf(true, false).forEach { offline ->
            SettingsProvider.testServerUrl = if (offline) "http://127.0.0.1:1/" else url
            // Waiting for branch data would never end while offline, so that pass opens the screen
            // without awaiting an answer.
            activity = if (offline) openSales() else openSalesAnswered()
            val empty = activity.findViewById<ImageView>(R.id.empty_view_sales)
            awaitMain { empty.isShown }
            assertFalse(activity.findViewById<View>(R.id.sales_recyclerView).isShown)
            // The recoloured picture is checked on two named paths, whose fill and stroke must
            // match the theme's empty-icon colours.
            val icon = empty.drawable as VectorMasterDrawable
            assertEquals(activity.getColorCompatAttr(R.attr.colorEmptyIconMain), icon.getPathModelByName("path_1")!!.getFillColor())
            assertEquals(activity.getColorCompatAttr(R.attr.colorEmptyIconLight), icon.getPathModelByName("path_5")!!.getStrokeColor())
        }

        // The pull runs on the activity from the last, online pass, whose server now offers Pizza
        // day again.
        offers.add(pizzaDay)
        activity.findViewById<SwipeRefreshLayout>(R.id.sales_view_refresh).pull()
        awaitMain { activity.shows("Pizza day") }
        assertFalse(activity.findViewById<View>(R.id.empty_view_sales).isShown)
    }

    @Test
    fun withTheLocationInTheMenusToolbarAnotherScreenKeepsTheDrawerToggle() {
        // With location enabled, the sales toolbar must still show the drawer's arrow drawable as
        // its navigation icon.
        SettingsProvider.isLocationEnabled = true
        chooseTestLocation(server)
        val activity = openSales()
        assertTrue(activity.findViewById<Toolbar>(R.id.sales_toolbar).navigationIcon is DrawerArrowDrawable)
    }
}
