/*
 * Runs the whole app once, on a fresh stub server started for each test instance. When an item is
 * named, a location is saved first, before MainActivity is built. The opened item is then driven
 * by the main looper. The visible texts are gathered by walking the decor view, and the same view
 * is drawn into a PNG.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.idle
import stubs.server.startTestServer
import java.io.File

/**
 * The start (see README): MainActivity in Robolectric against the stub server. With -Dstart.item=ITEM
 * (a MenuTypeItem) a location is chosen and that item opened; prints the texts on screen and writes
 * target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
class StartMainActivity {

    /**
     * Started as each instance is created, before the test runs; this also clears LocationStore.
     * tearDown stops it afterwards.
     */
    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    /**
     * Depth first, in child order: a hidden view gives nothing for its whole subtree, and a blank
     * TextView text is dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        // An unset or empty property means no item; a name that is not a MenuTypeItem makes
        // valueOf throw.
        val item = System.getProperty("start.item")?.takeIf { it.isNotEmpty() }?.let { MenuTypeItem.valueOf(it) }
        // Saved before the activity is built, so that the item opened next finds a location
        // chosen.
        if (item != null) chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        item?.let { activity.openMenuItem(it) }
        idle()
        val root = activity.window.decorView
        // the first screen's texts come once its request is answered
        runCatching { awaitMain { texts(root).size > 1 } }
        val shown = texts(root)
        println("Screen texts:\n" + shown.joinToString("\n") { "  $it" })
        assertTrue(shown.isNotEmpty())

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        // PNG is lossless, so the quality of 100 is ignored.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/start.png")
    }
}
