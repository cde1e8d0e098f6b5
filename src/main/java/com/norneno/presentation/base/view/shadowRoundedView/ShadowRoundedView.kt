/*
 * Draws a LinearLayout on a rounded GradientDrawable with a small elevation, so stacked cards read
 * as one block. setShadowPosition rewrites that drawable's corner radii so only the ends of a run
 * are rounded. setCardColor recolours the same drawable, so both change the background set in
 * init.
 */
package com.norneno.presentation.base.view.shadowRoundedView

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.widget.LinearLayout
import app.dialogs.dpToPx
import app.dialogs.getColorCompatAttr
import ru.NorneNo.KemerovoHoshiboshi.R

// A card's place in a run of cards: its rounded corners follow it
enum class ShadowPosition { ALONE, FIRST, INSIDE, LAST }

open class ShadowRoundedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val card = GradientDrawable().apply { setColor(context.getColorCompatAttr(R.attr.colorBackground)) }
    private val radius = context.dpToPx(8).toFloat()

    init {
        background = card
        elevation = radius / 4
        setShadowPosition(ShadowPosition.ALONE)
    }

    fun setCardColor(color: Int) = card.setColor(color)

    fun setShadowPosition(position: ShadowPosition) {
        val top = if (position == ShadowPosition.ALONE || position == ShadowPosition.FIRST) radius else 0f
        val bottom = if (position == ShadowPosition.ALONE || position == ShadowPosition.LAST) radius else 0f
        // cornerRadii takes four x/y pairs clockwise from the top-left, so the first four values
        // round the top corners and the last four the bottom. FIRST with radius r gives
        // r,r,r,r,0,0,0,0.
        card.cornerRadii = floatArrayOf(top, top, top, top, bottom, bottom, bottom, bottom)
    }
}
