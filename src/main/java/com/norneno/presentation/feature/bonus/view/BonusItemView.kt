/*
 * Builds one bonus-history row in code: the icon on the left, a text column that takes the
 * leftover width through zero width and weight 1, and the amount on the right. bind fills all
 * three from one BonusReport.
 */
package com.norneno.presentation.feature.bonus.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.dpToPx
import app.location.LocationStore
import app.location.SettingsProvider
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.domain.helpers.BonusIconMapper

// A row of the bonus history: the type's icon, what it was for and when, the amount
class BonusItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val iconView = ImageView(context)
    private val textView = TextView(context)
    private val amountView = TextView(context)

    init {
        val padding = context.dpToPx(12)
        setPadding(padding, padding, padding, padding)
        addView(iconView)
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(amountView)
    }

    fun bind(report: BonusReport) {
        iconView.setImageResource(BonusIconMapper.getBonusIcon(report.type, SettingsProvider.activityField))
        // A null comment or date drops out, so the text has one or two lines.
        textView.text = listOfNotNull(report.comment, report.date).joinToString("\n")
        // %+d always prints the sign, so 50 shows as "+50" and -20 as "-20", followed by the
        // currency symbol.
        amountView.text = "%+d %s".format(report.amount, LocationStore.getBonusCurrencySymbol())
    }
}
