/*
 * Uses US symbols so the decimal mark is a point whatever the device locale, with a space put in
 * as the grouping separator.
 */
package app.dialogs

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object NumberFormatter {

    // Thousands apart, at most two decimals: 30000.5 -> "30 000.5"
    fun formatNumber(value: Double): String =
        DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US).apply { groupingSeparator = ' ' }).format(value)
}
