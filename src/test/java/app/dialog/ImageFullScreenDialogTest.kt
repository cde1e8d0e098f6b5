/*
 * Tests the full-screen picture dialog that a clickable WebImageView opens in MainActivity: its
 * argument, centring, tap to close, vertical swipe, pinch zoom and load failure. Each test goes
 * through openPicture, which adds the image to the main container, clicks it and flushes fragment
 * transactions so the dialog can be found by its tag. loadedPhoto then waits for a drawable and a
 * laid-out width before any geometry is read. touch and pinch dispatch events to the dialog's root
 * view and idle the main looper after each one. touch keeps the down time of a DOWN in downAt for
 * the events that follow it.
 */
package app.dialog

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.photoview.PhotoView
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.idle
import stubs.server.startTestServer
import java.time.Duration

// A 4x2 red picture
private const val PICTURE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAIAAADwyuo0AAAAEElEQVR4nGP4z8AARwzIHABvqgf5gNwAKAAAAABJRU5ErkJggg=="

@RunWith(RobolectricTestRunner::class)
class ImageFullScreenDialogTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    // A clickable picture on MainActivity's screen, as the special offers show theirs, tapped
    private fun openPicture(url: String): ImageFullScreenDialog {
        chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val image = WebImageView(activity)
        // Added at 100x100 so the image is attached to the window with a size before it is
        // clicked.
        activity.findViewById<ViewGroup>(R.id.mainContainer).addView(image, 100, 100)
        image.loadImage(url, isClickable = true)
        image.performClick()
        // The dialog is added through a fragment transaction, and executing pending ones lets
        // findFragmentByTag find it at once.
        activity.supportFragmentManager.executePendingTransactions()
        // The cast throws if no dialog was opened, which fails the test here.
        return activity.supportFragmentManager.findFragmentByTag(ImageFullScreenDialog.TAG) as ImageFullScreenDialog
    }

    private fun ImageFullScreenDialog.loadedPhoto(): PhotoView {
        val photo = requireView().findViewById<PhotoView>(R.id.fragment_image_view)
        // A drawable alone is not enough, because the width stays 0 until layout and the centring
        // checks need it.
        awaitMain { photo.drawable != null && photo.width > 0 }
        assertFalse(requireView().findViewById<View>(R.id.fragment_image_progress).isShown)
        return photo
    }

    /**
     * Kept across calls so MOVE and UP events carry the same down time as the DOWN that began the
     * gesture.
     */
    private var downAt = 0L

    private fun View.touch(action: Int, x: Float, y: Float) {
        if (action == MotionEvent.ACTION_DOWN) downAt = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(downAt, SystemClock.uptimeMillis(), action, x, y, 0))
        // Runs the main looper's queued work so anything the gesture posted takes effect before
        // the next event or assertion.
        idle()
    }

    @Test
    fun aClickablePictureOpensFullScreenAndATapOnThePhotoCloses() {
        val dialog = openPicture(PICTURE)
        // The URL reaches the dialog unchanged under the url_image argument key.
        assertEquals(PICTURE, dialog.requireArguments().getString("url_image"))
        val photo = dialog.loadedPhoto()
        // the picture is fitted in the middle of the screen
        val corners = floatArrayOf(0f, 0f, photo.drawable.intrinsicWidth.toFloat(), photo.drawable.intrinsicHeight.toFloat())
        photo.imageMatrix.mapPoints(corners)
        assertEquals(photo.width / 2f, (corners[0] + corners[2]) / 2, 1f)
        assertEquals(photo.height / 2f, (corners[1] + corners[3]) / 2, 1f)
        val root = dialog.requireView()
        root.touch(MotionEvent.ACTION_DOWN, photo.width / 2f, photo.height / 2f)
        root.touch(MotionEvent.ACTION_UP, photo.width / 2f, photo.height / 2f)
        // Advancing the main looper's clock by one second also runs callbacks the tap posted with
        // a delay, which idle alone would not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        awaitMain { !dialog.isAdded }
    }

    @Test
    fun aVerticalSwipeFadesThePhotoAndCloses() {
        val dialog = openPicture(PICTURE)
        val photo = dialog.loadedPhoto()
        val root = dialog.requireView()
        val x = photo.width / 2f
        root.touch(MotionEvent.ACTION_DOWN, x, 10f)
        // Moves of 5% and then 10% of the root's height drag the photo. It is already partly faded
        // while the dialog stays open.
        root.touch(MotionEvent.ACTION_MOVE, x, 10f + root.height * 0.05f)
        root.touch(MotionEvent.ACTION_MOVE, x, 10f + root.height * 0.1f)
        assertTrue(dialog.isAdded && photo.alpha < 1f)
        // A drag reaching 30% of the height and released there dismisses the dialog.
        root.touch(MotionEvent.ACTION_MOVE, x, 10f + root.height * 0.3f)
        root.touch(MotionEvent.ACTION_UP, x, 10f + root.height * 0.3f)
        awaitMain { !dialog.isAdded }
    }

    // Two fingers spread from the middle of the view by `spread` each way
    private fun View.pinch(action: Int, spread: Float) {
        // Two finger pointers with ids 0 and 1.
        val properties = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Pointer 0 sits spread px left of centre and pointer 1 spread px right, both at half
        // height, so spread 100 puts them 200 px apart.
        val coords = Array(2) { MotionEvent.PointerCoords().apply { x = width / 2f + if (it == 0) -spread else spread; y = height / 2f } }
        // Down time 0 and two pointers. The rest are meta state, buttons, x and y precision 1,
        // device, edge flags, source and flags.
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
        idle()
    }

    @Test
    fun zoomedThePhotoMovesInsteadOfSwipingAway() {
        val dialog = openPicture(PICTURE)
        val photo = dialog.loadedPhoto()
        val root = dialog.requireView()
        // The first finger goes down 100 px left of centre, where pointer 0 of pinch(100) lies, so
        // the pinch continues the same gesture.
        root.touch(MotionEvent.ACTION_DOWN, root.width / 2f - 100, root.height / 2f)
        // The second pointer goes down, with its index 1 packed into the action's pointer-index
        // bits.
        root.pinch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100f)
        // Spread goes 110, 120, 130, 140, 150, so the fingers end 300 px apart, 1.5 times the
        // starting 200 px.
        for (spread in 110..150 step 10) root.pinch(MotionEvent.ACTION_MOVE, spread.toFloat())
        root.pinch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150f)
        // The last finger lifts where pointer 0 ended, 150 px left of centre.
        root.touch(MotionEvent.ACTION_UP, root.width / 2f - 150, root.height / 2f)
        assertTrue(photo.scale > 1.2f)

        // A one-finger drag from y 10 to 210 in steps of 50: the first step is a DOWN, the rest
        // are MOVEs.
        for (y in 10..210 step 50) root.touch(if (y == 10) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, 100f, y.toFloat())
        root.touch(MotionEvent.ACTION_UP, 100f, 210f)
        // While zoomed, the drag neither fades the photo nor closes the dialog.
        assertTrue(dialog.isAdded && photo.alpha == 1f)

        // another picture is shown fitted again
        photo.setImageDrawable(photo.drawable.constantState!!.newDrawable())
        assertEquals(1f, photo.scale)
    }

    @Test
    fun aPictureThatFailsToLoadClosesTheDialog() {
        // no server answers on that port
        val dialog = openPicture("http://127.0.0.1:1/images/offer.png")
        // The failed load alone closes the dialog, with no touch needed.
        awaitMain { !dialog.isAdded }
    }
}
