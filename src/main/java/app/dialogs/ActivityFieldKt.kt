package app.dialogs

import android.content.Context
import android.graphics.drawable.Drawable
import com.norneno.data.dto.ActivityField
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R

fun ActivityField.getMainTitle(): Int =
    when (this) {
        ActivityField.FOOD_AND_DRINK -> R.string.title_menu
        ActivityField.FLOWERS -> R.string.title_catalog
        ActivityField.OTHER -> R.string.title_catalog
    }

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

fun ActivityField.getModifierCount(count: Int): String {
    return when (this) {
        ActivityField.FOOD_AND_DRINK -> StringResources.getPluralString(R.string.plurals_food_and_drink_modifiers_few, count, count)
        ActivityField.FLOWERS -> StringResources.getPluralString(R.string.plurals_flowers_modifiers_few, count, count)
        ActivityField.OTHER -> StringResources.getPluralString(R.string.plurals_other_modifiers_few, count, count)
    }
}

fun ActivityField.getEmptyOrderIcon(context: Context): Drawable {
    var darkColor: Int = context.getColorCompatAttr(R.attr.colorEmptyIconMain)
    var lightColor: Int = context.getColorCompatAttr(R.attr.colorEmptyIconLight)

    // d() looks up a path of the vector by name; k() sets its fill color, p() its stroke color
    val resId: f.i.a.a.b = when (this) {
        ActivityField.FOOD_AND_DRINK -> {
            var icon: f.i.a.a.b = f.i.a.a.b(context, R.drawable.empty_order_food_and_drink)
            icon.d("path_1")?.k(darkColor)
            icon.d("path_2")?.k(darkColor)
            icon.d("path_3")?.p(darkColor)
            icon.d("path_4")?.p(lightColor)
            icon.d("path_5")?.k(lightColor)
            icon.d("path_6")?.k(lightColor)
            icon.d("path_7")?.k(lightColor)
            icon
        }

        ActivityField.FLOWERS -> {
            var icon: f.i.a.a.b = f.i.a.a.b(context, R.drawable.empty_order_flower)
            icon.d("path_1")?.k(lightColor)
            icon.d("path_2")?.p(darkColor)
            icon.d("path_3")?.k(darkColor)
            icon.d("path_3")?.p(darkColor)
            icon.d("path_4")?.k(lightColor)
            icon.d("path_5")?.p(darkColor)
            icon
        }

        ActivityField.OTHER -> {
            var icon: f.i.a.a.b = f.i.a.a.b(context, R.drawable.empty_order_other)
            icon.d("path_1")?.k(lightColor)
            icon.d("path_2")?.p(darkColor)
            icon.d("path_3")?.k(darkColor)
            icon.d("path_4")?.k(lightColor)
            icon.d("path_5")?.k(lightColor)
            icon
        }
    }
    resId.d("path_order_button")?.k(context.accentColor())

    return resId
}
