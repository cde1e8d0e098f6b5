package app.dialogs

import androidx.annotation.ColorInt

object ColorFormatter {

    // A colour in CSS form: #RRGGBB, or #RRGGBBAA when not opaque
    fun toHex(@ColorInt color: Int): String {
        val alpha = color ushr 24
        return if (alpha == 0xFF) String.format("#%06X", color and 0xFFFFFF)
        else String.format("#%06X%02X", color and 0xFFFFFF, alpha)
    }

    // "#RRGGBB"
    fun format(@ColorInt color: Int): String = String.format("#%06X", 0xFFFFFF and color)
}
