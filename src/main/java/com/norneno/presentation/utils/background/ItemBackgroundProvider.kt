/*
 * Makes plain rounded-rectangle backgrounds. Both public builders go through createRoundedDrawable
 * with an 8 dp radius converted to pixels: light grey for list pictures, white for dialogs.
 */
package com.norneno.presentation.utils.background

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import app.dialogs.dpToPx

object ItemBackgroundProvider {

    // A list item's picture's ground
    fun getBackground(context: Context): Drawable = DrawableUtils.createRoundedDrawable(Color.LTGRAY, context.dpToPx(8))

    fun dialogBackground(context: Context): Drawable = DrawableUtils.createRoundedDrawable(Color.WHITE, context.dpToPx(8))

    object DrawableUtils {
        // Returns a new GradientDrawable on each call, so callers never share one instance. The
        // pixel radius becomes the float corner radius.
        fun createRoundedDrawable(@ColorInt color: Int, radiusPx: Int): Drawable =
            GradientDrawable().apply {
                setColor(color)
                cornerRadius = radiusPx.toFloat()
            }
    }
}
