package app.dialogs

import android.content.Context
import android.graphics.Color
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt

// A colour the server or the developer settings give as text ("#RRGGBB" or "RRGGBB"), else the theme's
object ColorAttrResolver {

    @ColorInt
    fun resolveColor(color: String?, context: Context, @AttrRes fallbackAttr: Int): Int = try {
        Color.parseColor(if (color!!.startsWith("#")) color else "#$color")
    } catch (e: Exception) {
        context.getColorCompatAttr(fallbackAttr)
    }
}
