/*
 * Resolves the accent colour in order: the session's override first, then the theme attribute,
 * then a colour resource. Drawables are tinted with the result.
 */
package com.norneno.presentation.utils.accent

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.TypedValue
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.norneno.presentation.utils.SessionHelper
import ru.NorneNo.KemerovoHoshiboshi.R

// The app's accent colour: the developer settings' one, else the theme's colorAccent
object AccentColorHelper {

    @ColorInt
    fun getAccentColor(context: Context): Int {
        // A parsed override wins, and the theme is not consulted.
        SessionHelper.instance.accentColor()?.let { return it }
        val value = TypedValue()
        // resolveAttribute returns false when the theme lacks colorAccent. In that case the fixed
        // color_accent resource is used.
        return if (context.theme.resolveAttribute(R.attr.colorAccent, value, true)) value.data
        else ContextCompat.getColor(context, R.color.color_accent)
    }

    fun getAccentDrawable(context: Context, @DrawableRes res: Int): Drawable? =
        AppCompatResources.getDrawable(context, res)?.mutate()?.apply { setTint(getAccentColor(context)) }
}
