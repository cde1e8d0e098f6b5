/*
 * Exercises the reviews screen: sending a review with and without a photo, refusing an empty one,
 * listing the user's own reviews, and paging the public list. openReviews chooses a location first
 * and then opens the menu item. A sent review is checked by reading the last entry of the server's
 * reviews array. Dialogs are matched and dismissed through awaitDialog, so each step can wait for
 * its own message.
 */
package app.feedback

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feedback.adapter.FeedBackAdapter
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.latestDialogMessage
import stubs.server.startTestServer
import stubs.server.tapText
import java.io.File

// A tall screen, where the send form and the reviews below it show at once
@Config(qualifiers = "w360dp-h1200dp")
@RunWith(RobolectricTestRunner::class)
class FeedBackTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    private fun openReviews(): MainActivity {
        chooseTestLocation(server)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { it.openMenuItem(MenuTypeItem.REVIEWS) }
    }

    /**
     * Waits for a showing dialog with this message and dismisses it, so a later wait's isShowing
     * check only passes for a new dialog.
     */
    private fun awaitDialog(message: String) {
        awaitMain { ShadowDialog.getLatestDialog()?.isShowing == true && latestDialogMessage() == message }
        ShadowDialog.getLatestDialog().dismiss()
    }

    /**
     * Fills in the comment text, then taps the review-type label and the order label.
     */
    private fun MainActivity.writeReview(comment: String, type: String, order: String) {
        findViewById<EditText>(R.id.send_feedback_comment).setText(comment)
        tapText(type)
        tapText(order)
    }

    /**
     * The last array entry is the most recently stored review.
     */
    private fun lastReview() = server.state.getAsJsonArray("reviews").last().asJsonObject

    @Test
    fun reviewsAreSentWithAndWithoutAPhotoAndAnEmptyOneIsRefused() {
        val activity = openReviews()
        awaitMain { activity.window.decorView.findText("Tasty rolls, quick delivery") != null }

        // The empty send is refused, and the last stored review is still the seeded one.
        activity.tapText("Send")
        awaitDialog("Write your review first")
        assertEquals("Not checked yet", lastReview()["comment"].asString)

        activity.writeReview("Great sushi", "Praise", "Order #1001")
        activity.tapText("Send")
        awaitDialog("Thank you! Your review will be published once the moderator has checked it.")
        // The type label Praise is stored as PRAISE, the order is stored as its number alone, and
        // the review stays unpublished.
        assertEquals(listOf("Great sushi", "PRAISE", "1001", false), lastReview().let { r -> listOf(r["comment"].asString, r["type"].asString, r["order_id"].asString, r["published"].asBoolean) })
        assertNull(lastReview()["image_size"])
        // After a successful send the comment box is emptied and the chosen order is no longer
        // shown.
        assertEquals("", activity.findViewById<EditText>(R.id.send_feedback_comment).text.toString())
        awaitMain { activity.window.decorView.findText("Order #1001") == null }

        // a photo picked from the gallery goes with the next one
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.writeReview("See the burnt crust", "Complaint", "Order #1002")
        activity.tapText("Attach a photo")
        ShadowDialog.getLatestDialog().window!!.decorView.findText("From the gallery")!!.performClick()
        // The picker request is captured so that a result can be delivered back to it.
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A 300-byte file in the cache directory stands for the picked photo, and the server later
        // records that size as image_size.
        val photo = File(activity.cacheDir, "crust.jpg").apply { writeBytes(ByteArray(300) { it.toByte() }) }
        // Returns RESULT_OK with the file's URI as the picked data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The attach label switches to a Photo: IMG_ name once the picked file has been taken in.
        awaitMain { activity.findViewById<TextView>(R.id.send_feedback_attach).text.startsWith("Photo: IMG_") }
        activity.tapText("Send")
        awaitDialog("Thank you! Your review will be published once the moderator has checked it.")
        assertEquals("See the burnt crust", lastReview()["comment"].asString)
        assertEquals(300, lastReview()["image_size"].asInt)

        // the user's own reviews, both awaiting moderation; the others' unpublished one is not among them
        activity.tapText("My reviews")
        awaitMain { activity.window.decorView.findText("See the burnt crust") != null }
        assertNotNull(activity.window.decorView.findText("Great sushi"))
        assertNull(activity.window.decorView.findText("Not checked yet"))
        assertNotNull(activity.window.decorView.findText("Awaiting moderation"))
    }

    @Test
    fun theListAsksForTheNextPageAtItsEnd() {
        // Twenty-five published reviews are appended after the seeded ones.
        val reviews = server.state.getAsJsonArray("reviews")
        repeat(25) { i ->
            reviews.add(JsonObject().apply {
                addProperty("id", "p$i")
                addProperty("comment", "Review $i")
                addProperty("published", true)
            })
        }
        val activity = openReviews()
        awaitMain { activity.findViewById<RecyclerView>(R.id.feedback_list) != null }
        val list = activity.findViewById<RecyclerView>(R.id.feedback_list)
        val adapter = list.adapter as FeedBackAdapter
        // The first page holds 20 items, and Review 24, appended last, heads it.
        awaitMain { adapter.getItems().size == 20 }
        assertEquals("Review 24", adapter.getItems().first().comment)

        // Reaching the last item requests the next page, and the list grows from 20 to 27 items.
        // It ends with Review 0 followed by the two seeded published reviews.
        list.scrollToPosition(adapter.itemCount - 1)
        awaitMain { adapter.getItems().size == 27 }
        assertEquals(listOf("Review 0", "The pizza came cold", "Tasty rolls, quick delivery"), adapter.getItems().takeLast(3).map { it.comment })
        assertEquals("a short page ends the list: no loading row", adapter.getDataSize(), adapter.itemCount)
    }
}
