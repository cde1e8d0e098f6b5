/*
 * Runs the menu screen in Robolectric against a stub server that each test instance starts and
 * that tearDown stops. The test chooses the test location before it builds MainActivity, because
 * the activity asks the server for the menu on start. It then adds and removes foods with the
 * buttons in their rows and reads the basket bar's text after each step. A food with a required
 * modifier group goes through ModifiersFragment first and returns to MenuFragment. The
 * MenuFragment caught at the start is used at the end to read the basket's items directly.
 */
package app.menu

import android.view.View
import android.widget.TextView
import app.menu.fragment.MenuFragment
import app.menu.modifiers2.ModifiersFragment
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.menu.view.FoodItemView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.idle
import stubs.server.latestDialogMessage
import stubs.server.shown
import stubs.server.startTestServer
import stubs.server.tapText

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class MenuTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    /**
     * Reads the basket bar as text, in the form "Basket: <count> · <sum> ₽".
     */
    private fun MainActivity.basketBar() = findViewById<TextView>(R.id.menuBasket).text.toString()

    // Taps the view of the food's row, as a user would
    private fun MainActivity.tapInRow(food: String, id: Int) {
        awaitMain { window.decorView.findText(food) != null }
        var row = window.decorView.findText(food)!!
        // Climbs from the matched text to the FoodItemView around it, so the id lookup below finds
        // that food's own button and not the same button in another row; the loop expects the text
        // to sit inside a FoodItemView.
        while (row !is FoodItemView) row = row.parent as View
        row.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun theServersMenuFillsTheBasketAndAFoodsModifiersAreChosenUnderTheirRules() {
        chooseTestLocation(server)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Kept to read its basket at the end, after the modifiers screen has opened and closed
        // again.
        val menu = activity.shown() as MenuFragment

        // the app's own categories first; Desserts, whose one food is unpublished, left out
        awaitMain { activity.window.decorView.findText("Pizza") != null }
        listOf("Popular", "Recommended", "Drinks").forEach { assertNotNull(activity.window.decorView.findText(it)) }
        assertNull(activity.window.decorView.findText("Desserts"))

        activity.tapText("Pizza")
        activity.tapInRow("Margherita", R.id.foodAdd)
        activity.tapInRow("Margherita", R.id.foodAdd)
        // Two Margherita at 450 each make 900.
        assertEquals("Basket: 2 · 900 ₽", activity.basketBar())
        activity.tapInRow("Margherita", R.id.foodRemove)
        // One removal lowers the count by one and the sum by one price: 900 - 450 = 450.
        assertEquals("Basket: 1 · 450 ₽", activity.basketBar())

        // Pepperoni's sauce is required: its product screen opens, and refuses it without one
        activity.tapInRow("Pepperoni", R.id.foodAdd)
        awaitMain { activity.shown() is ModifiersFragment }
        // 520 is the price with no add-ons chosen, and the required sauce group refuses it.
        activity.tapText("Add to basket · 520 ₽")
        assertEquals("Sauce: choose at least 1 add-on.", latestDialogMessage())
        ShadowDialog.getLatestDialog().dismiss()
        activity.tapText("Garlic")
        activity.tapText("Cheese")
        // A second tap on Cheese adds another one: the assert on the basket's item below expects a
        // count of 2.
        activity.tapText("Cheese")
        // Garlic once and Cheese twice raise the price from 520 to 670.
        activity.tapText("Add to basket · 670 ₽")

        awaitMain { activity.shown() is MenuFragment }
        // One Margherita at 450 plus this Pepperoni at 670 gives 2 items and 1120.
        assertEquals("Basket: 2 · 1120 ₽", activity.basketBar())
        // Modifiers are compared as name and count pairs, in the order they were first chosen.
        assertEquals(listOf("Garlic" to 1, "Cheese" to 2), menu.basket.getItems().last().modifiers.map { it.name to it.count })

        // Margherita's last one taken out
        activity.tapInRow("Margherita", R.id.foodRemove)
        // Removing the only Margherita leaves 1120 - 450 = 670 and drops its line from the basket.
        assertEquals("Basket: 1 · 670 ₽", activity.basketBar())
        assertEquals(listOf("Pepperoni"), menu.basket.getItems().map { it.food.name })
    }
}
