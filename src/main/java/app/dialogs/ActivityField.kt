/*
 * Extension functions on the ActivityField enum turn each of its three values into a string
 * resource id, a localized string or a themed drawable. Every `when` is an exhaustive expression
 * with no else branch, so adding an enum value will not compile until each function here handles
 * it. getEmptyOrderIcon is the only one needing a Context: it loads a vector drawable, then
 * recolors its named paths with theme colors and the accent color.
 */
package app.dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import com.norneno.data.dto.ActivityField
import com.norneno.domain.helpers.StringResources
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * Returns an id rather than text; FLOWERS and OTHER share the catalog title, and only
 * FOOD_AND_DRINK gets the menu title.
 */
fun ActivityField.getMainTitle(): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_menu
        ActivityField.FLOWERS -> R.string.title_catalog
        ActivityField.OTHER -> R.string.title_catalog
    }

/**
 * isSelected picks the bold variant, e.g. FLOWERS with true gives side_flower_bold and with false
 * gives side_flower.
 */
fun ActivityField.getMenuIcon(isSelected: Boolean): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> if (isSelected) R.drawable.side_menu_bold else R.drawable.side_menu
        ActivityField.FLOWERS -> if (isSelected) R.drawable.side_flower_bold else R.drawable.side_flower
        ActivityField.OTHER -> if (isSelected) R.drawable.side_catalog_bold else R.drawable.side_catalog
    }

fun ActivityField.getOrderIcon(): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.drawable.ic_filled_food_and_drink
        ActivityField.FLOWERS -> R.drawable.ic_filled_flower
        ActivityField.OTHER -> R.drawable.ic_filled_other
    }

/**
 * Unlike the id-returning functions, this resolves the text right away through StringResources.
 */
fun ActivityField.getDescription(): String =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> StringResources.getString(R.string.developer_app_type_food)
        ActivityField.FLOWERS -> StringResources.getString(R.string.developer_app_flowers)
        ActivityField.OTHER -> StringResources.getString(R.string.developer_app_other)
    }

fun ActivityField.getModifierTitle(): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_modifier_food_and_drink
        ActivityField.FLOWERS -> R.string.title_modifier_flower
        ActivityField.OTHER -> R.string.title_modifier_other
    }

/**
 * count is forwarded twice to StringResources.getPluralString together with the field's own plural
 * resource.
 */
fun ActivityField.getModifierCount(count: Int): String {
    return when (this) {
        ActivityField.FOOD_AND_DRINK -> StringResources.getPluralString(R.string.plurals_food_and_drink_modifiers_few, count, count)
        ActivityField.FLOWERS -> StringResources.getPluralString(R.string.plurals_flowers_modifiers_few, count, count)
        ActivityField.OTHER -> StringResources.getPluralString(R.string.plurals_other_modifiers_few, count, count)
    }
}

fun ActivityField.getEmptyOrderIcon(context: Context): Drawable {
    // Both colors are read from the context's theme attributes once, so the icon follows the
    // current theme, and they are reused for every path below.
    var darkColor: Int = context.getColorCompatAttr(R.attr.colorEmptyIconMain)
    var lightColor: Int = context.getColorCompatAttr(R.attr.colorEmptyIconLight)

    // Each branch loads its own vector and colors paths by name. The safe calls make a path name
    // missing from that vector a silent no-op rather than a crash, so renaming a path in the XML
    // quietly drops its tint.
    val emptyOrderIcon: VectorMasterDrawable = when (this) {
        ActivityField.FOOD_AND_DRINK -> {
            var icon: VectorMasterDrawable = VectorMasterDrawable(context, R.drawable.empty_order_food_and_drink)
            icon.getPathModelByName("path_1")?.setFillColor(darkColor)
            icon.getPathModelByName("path_2")?.setFillColor(darkColor)
            icon.getPathModelByName("path_3")?.setStrokeColor(darkColor)
            icon.getPathModelByName("path_4")?.setStrokeColor(lightColor)
            icon.getPathModelByName("path_5")?.setFillColor(lightColor)
            icon.getPathModelByName("path_6")?.setFillColor(lightColor)
            icon.getPathModelByName("path_7")?.setFillColor(lightColor)
            icon
        }

        ActivityField.FLOWERS -> {
            var icon: VectorMasterDrawable = VectorMasterDrawable(context, R.drawable.empty_order_flower)
            icon.getPathModelByName("path_1")?.setFillColor(lightColor)
            icon.getPathModelByName("path_2")?.setStrokeColor(darkColor)
            icon.getPathModelByName("path_3")?.setFillColor(darkColor)
            // path_3 of the flower vector gets both its fill and its stroke set to the dark color.
            icon.getPathModelByName("path_3")?.setStrokeColor(darkColor)
            icon.getPathModelByName("path_4")?.setFillColor(lightColor)
            icon.getPathModelByName("path_5")?.setStrokeColor(darkColor)
            icon
        }

        ActivityField.OTHER -> {
            var icon: VectorMasterDrawable = VectorMasterDrawable(context, R.drawable.empty_order_other)
            icon.getPathModelByName("path_1")?.setFillColor(lightColor)
            icon.getPathModelByName("path_2")?.setStrokeColor(darkColor)
            icon.getPathModelByName("path_3")?.setFillColor(darkColor)
            icon.getPathModelByName("path_4")?.setFillColor(lightColor)
            icon.getPathModelByName("path_5")?.setFillColor(lightColor)
            icon
        }
    }
    // This runs after the `when`, so every field's icon gets the accent color on
    // path_order_button, applied on top of the branch's tinting.
    emptyOrderIcon.getPathModelByName("path_order_button")?.setFillColor(context.accentColor())

    return emptyOrderIcon
}
