/*
 * Computes the pixel width of one menu grid item from the screen width, the menu span count and
 * the big spacing dimension, recalculated on every read of itemWidth. In landscape with a single
 * column, the width also shrinks by the horizontal image size.
 */
package app.menu.grid

import android.content.res.Configuration
import com.norneno.domain.helpers.StringResources
import app.dialogs.getMenuSpanCount
import app.dialogs.screenWidthPx
import com.norneno.domain.App
import ru.NorneNo.KemerovoHoshiboshi.R

object ItemWidthCalculator {

    private const val NO_WIDTH_ADDON = 0

    val itemWidth: Int
        get() {
            val context = App.instance
            val spanCount = context.getMenuSpanCount()

            // в альбомной ориентации с одной колонкой вычитается ширина горизонтальной картинки
            val widthAddon = if (
                    context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE &&
                    spanCount == 1
            ) {
                // Negative addon, so the image dimension is subtracted from the column width
                // rather than added.
                NO_WIDTH_ADDON - context.resources.getDimensionPixelOffset(R.dimen.food_item_image_height_width_horizontal)
            } else {
                NO_WIDTH_ADDON
            }

            val spacing = StringResources.getDimensionPixelSize(R.dimen.spacing_big)

            // Removes two outer margins and one gap between each pair of columns, then splits the
            // rest with integer division. For example, 1080px, spacing 32 and 2 spans give
            // (1080-64-32)/2 = 492.
            return (context.screenWidthPx() - (spacing * 2) - (spacing * (spanCount - 1))) / spanCount + widthAddon
        }
}
