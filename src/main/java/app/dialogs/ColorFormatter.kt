package app.dialogs

import androidx.annotation.ColorInt

object ColorFormatter {

    // "#RRGGBB"
    fun format(@ColorInt color: Int): String = String.format("#%06X", 0xFFFFFF and color)
}
