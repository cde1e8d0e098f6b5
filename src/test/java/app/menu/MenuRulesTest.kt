/*
 * Checks domain rules without any UI: MenuBuilder's category list, Basket counts and totals, and
 * ModifierValidator's rules for each SelectType. menu() parses the stub server's shop.json on
 * every call, so a test that changes items can still get an unchanged copy. Modifier categories
 * are built locally with two modifiers and the limits each case needs.
 */
package app.menu

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.data.dto.foods.SelectType
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.Basket
import com.norneno.domain.helpers.ModifierValidator
import com.norneno.domain.menu.build.MenuBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MenuRulesTest {

    // The stub server's menu, as the app reads it
    private fun menu() = Gson().fromJson(JsonParser.parseString(File("stubs/server/shop.json").readText()).asJsonObject["menu"], BranchDataResponse::class.java)

    @Test
    fun menuBuilderAddsItsCategoriesOnceFavouritesOnlyWithSomeDropsEmptyOnesNestsAndSorts() {
        val data = menu()
        val builder = MenuBuilder()
        // One builder serves every build call, so repeated builds show whether its own categories
        // get added twice.
        fun build(favorites: List<Int>) = builder.createMenu(data.items!!, data.categories!!, favorites).categories

        // The first build's result is discarded. The second build must still contain Popular and
        // Recommended only once each.
        build(emptyList())
        val categories = build(emptyList())
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), categories.map { it.name })
        assertEquals(listOf("Pepperoni", "Margherita"), categories[2].foods!!.map { it.name })
        assertEquals(listOf("Lemonade"), categories[3].subCategories!!.single().foods!!.map { it.name })

        // Favouriting id 3 puts a Favourites category holding Lemonade first. A later build with
        // no favourites has no such category.
        val withFavorites = build(listOf(3))
        assertEquals("Favourites" to listOf("Lemonade"), withFavorites[0].name to withFavorites[0].foods!!.map { it.name })
        assertEquals(listOf("Popular", "Recommended", "Pizza", "Drinks"), build(emptyList()).map { it.name })
    }

    @Test
    fun basketTotalsCountEachLineWithItsModifiersAndTheMenuTakesTheBasketsCounts() {
        val (margherita, pepperoni) = menu().items!!
        val basket = Basket()
        // Margherita goes in as 2 of parameter 12.
        margherita.chosenParameterId = 12
        margherita.parameterCount = 2
        basket.putFood(margherita)

        // Pepperoni carries the second sauce and two of the first topping. It is added as 2 and
        // then as 1, which merges into one line of 3, and each add resets its parameterCount to 0.
        val (sauce, toppings) = pepperoni.chosenParameter.categoryModifiers!!
        sauce.modifiers!![1].incCount()
        repeat(2) { toppings.modifiers!![0].incCount() }
        pepperoni.parameterCount = 2
        basket.addFood(pepperoni, true)
        pepperoni.parameterCount = 1
        basket.addFood(pepperoni, true)

        assertEquals(2, basket.getItems().size)
        assertEquals(5, basket.getCount())
        // 2 × 600 + 3 × (520 + 30 + 2 × 60) = 1200 + 3 × 670 = 3210.
        assertEquals(2 * 600 + 3 * (520 + 30 + 2 * 60.0), basket.getTotal(), 0.0)
        assertEquals(0, pepperoni.parameterCount)

        val again = menu()
        // updateBranchData writes the basket's counts onto the fresh menu: Margherita's second
        // parameter, id 12, gets 2.
        basket.updateBranchData(RuntimeEnvironment.getApplication(), again)
        assertEquals(listOf(0, 2), again.items!![0].parameters!!.map { it.count })

        // Removing parameter 12 leaves only pepperoni's line: 3 items at 670 each, 2010.
        basket.removeParameter(12)
        assertEquals(3 to 2010.0, basket.getCount() to basket.getTotal())
    }

    /**
     * Selects the modifier at that index and returns the validator's message, or null when the tap
     * is accepted.
     */
    private fun CategoryModifiers.tap(index: Int) = ModifierValidator.selectModifier(this, modifiers!![index], null)

    private fun CategoryModifiers.counts() = modifiers!!.map { it.count }

    /**
     * Every category has the same two modifiers. Only the type, limits and required flag vary
     * between cases.
     */
    private fun category(type: SelectType, maximum: Int = 0, minimum: Int = 0, required: Boolean = false) =
        CategoryModifiers(1, "Sauce", type, required, minimum, maximum, listOf(Modifier(1, "Tomato"), Modifier(2, "Garlic")))

    @Test
    fun modifierValidatorKeepsEachSelectTypesRules() {
        // The validator keeps this flag between calls, and it is cleared before any tap so earlier
        // calls cannot change the messages checked below.
        ModifierValidator.setErrorShown(false)
        // ONE_ONE: a tap on the second modifier moves the single selection to it.
        category(SelectType.ONE_ONE).run {
            tap(0)
            tap(1)
            assertEquals(listOf(0, 1), counts())
        }
        // ALL_ONE with maximum 1: a second, different modifier is refused.
        category(SelectType.ALL_ONE, maximum = 1).run {
            tap(0)
            assertEquals("Sauce: at most 1 add-on.", tap(1))
            assertEquals(listOf(1, 0), counts())
        }
        // ALL_UNLIMITED with maximum 3: taps on 0, 1 and 0 give counts [2, 1], and a fourth tap is
        // refused.
        category(SelectType.ALL_UNLIMITED, maximum = 3).run {
            repeat(3) { tap(it % 2) }
            assertEquals("Sauce: at most 3 add-ons.", tap(1))
            assertEquals(listOf(2, 1), counts())
        }
        // ONE_UNLIMITED with maximum 2: the first modifier can be tapped twice, and a third tap is
        // refused.
        category(SelectType.ONE_UNLIMITED, maximum = 2).run {
            tap(0)
            tap(0)
            assertEquals("Sauce: at most 2 add-ons.", tap(0))
            // another one: first the hint, then the next tap takes it instead
            assertEquals("Only one can be chosen here. Tap again to take it instead.", tap(1))
            assertNull(tap(1))
            assertEquals(listOf(0, 1), counts())
        }

        // A required category with nothing selected is refused.
        assertEquals("Sauce: choose at least 1 add-on.", ModifierValidator.validateSelection(listOf(category(SelectType.ONE_ONE, required = true))))
        // an optional category left empty is skipped, the required one after it still checked
        assertEquals("Sauce: choose at least 1 add-on.", ModifierValidator.validateSelection(listOf(category(SelectType.ALL_ONE, minimum = 2), category(SelectType.ONE_ONE, required = true))))
        // a required ALL_UNLIMITED category needs one add-on, neither its minimum nor its maximum
        assertNull(ModifierValidator.validateSelection(listOf(category(SelectType.ALL_UNLIMITED, minimum = 2, maximum = 3).apply { modifiers!![0].foodCount = 4 })))
        // ALL_ONE with minimum 2 and maximum 3: one selection is too few, 1 + 3 = 4 is too many,
        // and 1 + 1 = 2 passes.
        val twoWanted = category(SelectType.ALL_ONE, minimum = 2, maximum = 3).apply { tap(0) }
        assertEquals("Sauce: choose at least 2 add-ons.", ModifierValidator.validateSelection(listOf(twoWanted)))
        twoWanted.modifiers!![1].foodCount = 3
        assertEquals("Sauce: at most 3 add-ons.", ModifierValidator.validateSelection(listOf(twoWanted)))
        assertNull(ModifierValidator.validateSelection(listOf(twoWanted.apply { modifiers!![1].foodCount = 1 })))
    }
}
