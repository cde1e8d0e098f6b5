/*
 * Tests the showDialog builder and an ActivityField's empty-order icon on a plain
 * AppCompatActivity. The dialog test adds two buttons and checks the title, the message and the
 * button order. It then clicks Keep, built with dismiss = false, and then Close, recording each
 * handler's run. The icon test draws the vector into a bitmap with native graphics and checks one
 * pixel against the accent colour.
 */
package app.dialogs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.norneno.data.dto.ActivityField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R

@RunWith(RobolectricTestRunner::class)
class DialogUtilsTest {

    /**
     * Built anew for each test, since JUnit makes a new instance per test.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun dialogShowsItsTextsAndButtonsAndClosesOnlyOnDismissingButtons() {
        val clicks = mutableListOf<String>()
        activity.showDialog("Title", "Message") {
            button("Close") { clicks += "close" }
            button("Keep", dismiss = false) { clicks += "keep" }
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Title", dialog.findViewById<TextView>(R.id.custom_dialog_title).text)
        assertEquals("Message", dialog.findViewById<TextView>(R.id.custom_dialog_message).text)
        val buttons = dialog.findViewById<ViewGroup>(R.id.custom_dialog_button_container)
        assertEquals(listOf("Close", "Keep"), (0 until buttons.childCount).map { (buttons.getChildAt(it) as Button).text })

        // Keep leaves the dialog showing and Close dismisses it, and both handlers ran in click
        // order.
        buttons.getChildAt(1).performClick()
        assertTrue(dialog.isShowing)
        buttons.getChildAt(0).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("keep", "close"), clicks)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun emptyOrderIconPaintsItsButtonPathInTheAccentColour() {
        val icon = ActivityField.OTHER.getEmptyOrderIcon(activity)
        // The bitmap and bounds of 24 px give the 24-unit viewport a 1:1 scale, so pixel (12, 20)
        // lies at viewport point (12, 20).
        val bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        icon.setBounds(0, 0, 24, 24)
        icon.draw(Canvas(bitmap))
        // path_order_button covers x 4..20, y 18..22 of the 24-unit viewport
        assertEquals(activity.accentColor(), bitmap.getPixel(12, 20))
    }
}
