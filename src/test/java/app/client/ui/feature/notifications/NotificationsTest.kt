/*
 * Exercises the notifications screen of MainActivity and the push builder against a stub server
 * that each test starts and tearDown stops. Each screen test picks the test location, builds the
 * activity and opens the notification menu item. It then polls with awaitMain until the adapter's
 * data size or a given text appears. The seeded list lives in server.state, so a test can empty it
 * before the activity starts or read expected texts from it. The push test checks the built
 * Notification, then starts MainActivity with its content intent.
 */
package app.client.ui.feature.notifications

import android.app.NotificationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.client.ui.feature.notifications.adapter.NotificationsAdapter
import app.client.ui.feature.notifications.fragment.NotificationsFragment
import app.location.SettingsProvider
import app.menu.fragment.MenuFragment
import app.notification.NotificationChannels
import app.notification.NotificationFactory
import com.google.gson.JsonArray
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.push.PushType
import com.norneno.domain.App
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import stubs.server.findText
import stubs.server.shown
import stubs.server.startTestServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    private fun openNotifications(): MainActivity {
        // The location is stored before the activity is built and set up, so it is in place when
        // the activity reads it.
        chooseTestLocation(server)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().apply { openMenuItem(MenuTypeItem.NOTIFICATION) }
    }

    private fun MainActivity.list(): RecyclerView? = findViewById(R.id.list_notification)

    /**
     * Null while the list or its NotificationsAdapter isn't there yet, so an awaitMain comparison
     * against a count stays false until it is.
     */
    private fun MainActivity.listed() = (list()?.adapter as? NotificationsAdapter)?.getDataSize()

    @Test
    fun theServersNotificationsAreListedAndTheNextPageAppends() {
        val activity = openNotifications()
        val seeded = server.state.getAsJsonArray("notifications").map { it.asJsonObject }
        // The first page lists 20 items, and this count is awaited before any scroll.
        awaitMain { activity.listed() == 20 }
        awaitMain { activity.window.decorView.findText(seeded[0]["text"].asString) != null }

        // the user scrolls to the end of the first page: the rest is asked for and appended
        activity.list()!!.scrollToPosition(20)
        // One more item, 21 in all, means the next page brought seeded[20].
        awaitMain { activity.listed() == 21 }
        // Scrolled again so the appended row is bound and its texts can be found in the view tree.
        activity.list()!!.scrollToPosition(20)
        // The seeded date is in seconds, hence the * 1000 for Date, so 1000 becomes 1000000 ms. It
        // is formatted with the app's own notification_time_format and the default locale so the
        // text matches the row.
        val time = SimpleDateFormat(activity.getString(R.string.notification_time_format), Locale.getDefault())
            .format(Date(seeded[20]["date"].asLong * 1000))
        awaitMain { activity.window.decorView.findText(seeded[20]["title"].asString) != null }
        assertNotNull(activity.window.decorView.findText(time))
    }

    @Test
    fun withoutNotificationsTheEmptyIconLeadsToTheMenu() {
        // Replacing the property with an empty array before the activity opens makes the server
        // answer with no notifications.
        server.state.add("notifications", JsonArray())
        val activity = openNotifications()
        awaitMain { activity.findViewById<View>(R.id.empty_image_notification)?.isShown == true }
        activity.findViewById<View>(R.id.empty_image_notification).performClick()
        awaitMain { activity.shown() is MenuFragment }
    }

    @Test
    fun aNextPageThatCannotBeLoadedShowsTheLoadError() {
        val activity = openNotifications()
        awaitMain { activity.listed() == 20 }
        // Repointing the server URL after the first page has loaded makes only the next page's
        // request fail.
        SettingsProvider.testServerUrl = "http://127.0.0.1:1/"
        activity.list()!!.scrollToPosition(20)
        awaitMain { ShadowDialog.getLatestDialog()?.window?.decorView?.findText(activity.getString(R.string.error_loading)) != null }
        // The failed page adds nothing, so the count stays at 20.
        assertEquals(20, activity.listed())
    }

    @Test
    fun aPushOpensItsMenuItemInMainActivityAndItsDismissalIsSent() {
        chooseTestLocation(server)
        val app = App.instance
        val push = NotificationFactory(app).buildNotification(null, "Your order is on its way", NotificationChannels.DEFAULT, MenuTypeItem.NOTIFICATION, PushType.ORDER)
        assertEquals(app.getString(R.string.app_name), push.extras.getString(android.app.Notification.EXTRA_TITLE))
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(push.channelId))
        // The dismissal goes out as an intent with the action PUSH_ACTION_DELETE.
        assertEquals("PUSH_ACTION_DELETE", shadowOf(push.deleteIntent).savedIntent.action)
        assertTrue(shadowOf(push.deleteIntent).isBroadcast) // a dismissal doesn't open the app
        // a later push for another item leaves this one's item as it was
        NotificationFactory(app).buildNotification(null, "Sushi week", NotificationChannels.DEFAULT, MenuTypeItem.SALE, PushType.NEWS)

        // Starting MainActivity with the Intent saved in the push's content PendingIntent is what
        // a tap on the push does. NotificationsFragment is shown without any openMenuItem call.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(push.contentIntent).savedIntent).setup().get()
        assertTrue(activity.shown() is NotificationsFragment)
    }
}
