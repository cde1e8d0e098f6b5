/*
 * A base view holder for a menu category row. Its colours, card colour and arrow rotation follow
 * the expanded state that BaseViewHolder reports. bind records the previous position type and
 * passes old and new types to populate as a DiffPositionType, so subclasses can react to position
 * changes. Subclasses override populate and must call this version, which reads the custom flag
 * and then refreshes the visuals. Protected getters give subclasses access to the dividers, the
 * card, the name text and the spacing.
 */
package com.norneno.presentation.feature.menu.view.category

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import app.dialogs.accentColor
import app.dialogs.getColorCompatAttr
import app.dialogs.getDimensionPixel
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.holder.BaseViewHolder
import com.norneno.presentation.base.view.holder.diff.DiffPositionType
import com.norneno.presentation.base.view.list.position.PositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import ru.NorneNo.KemerovoHoshiboshi.R

abstract class CategoryViewHolder(view: View) : BaseViewHolder(view) {

    private val mainGroup: ShadowRoundedView = itemView.findViewById(R.id.category_main_group)
    private val topDivider: View = itemView.findViewById(R.id.category_top_divider)
    private val bottomDivider: View = itemView.findViewById(R.id.category_bot_divider)
    private val group: View = itemView.findViewById(R.id.category_group)
    private val nameText: TextView = itemView.findViewById(R.id.category_name)
    private val arrow: ArrowView = itemView.findViewById(R.id.category_arrow)

    private val spacing: Int = view.context.getDimensionPixel(R.dimen.spacing_big)
    private val buttonTextColor: Int = view.context.getColorCompatAttr(R.attr.colorButtonText)
    private val backgroundColor: Int = view.context.getColorCompatAttr(R.attr.colorBackground)
    /**
     * Copied from the category in populate. When true, collapsed rows use the accent colour for
     * their text instead of the main text colour.
     */
    private var custom: Boolean = false
    /**
     * The type from the previous bind. It is null before the first bind.
     */
    private var positionType: PositionType? = null

    init {
        setupRipple(group)
    }

    private fun updateState() {
        // An expanded row shows button-coloured text and arrow on an accent card. A collapsed row
        // uses getTextColor on the background colour.
        nameText.setTextColor(if (isExpanded()) buttonTextColor else getTextColor())
        // MULTIPLY tints the arrow image with the same colour as the text.
        arrow.setColorFilter(PorterDuffColorFilter(if (isExpanded()) buttonTextColor else getTextColor(), PorterDuff.Mode.MULTIPLY))
        arrow.setRotationArrow(isExpanded())
        mainGroup.setCardColor(if (isExpanded()) itemView.context.accentColor() else backgroundColor)
    }

    private fun getTextColor(): Int {
        return if (custom) {
            itemView.context.accentColor()
        } else {
            itemView.context.getColorCompatAttr(R.attr.colorMainText)
        }
    }

    override fun onStateChanged() {
        // Called by the base class when the state changes, so a row can re-colour itself without a
        // new bind.
        updateState()
    }

    protected fun setShadowType(shadowType: ShadowPosition) {
        mainGroup.setShadowPosition(shadowType)
    }

    protected fun getBottomDivider(): View {
        return bottomDivider
    }

    protected fun getMainGroup(): ShadowRoundedView {
        return mainGroup
    }

    protected fun getNameText(): TextView {
        return nameText
    }

    protected fun getSpacing(): Int {
        return spacing
    }

    protected fun getTopDivider(): View {
        return topDivider
    }

    // The last row of the list keeps a spacing below it
    fun bind(categoryFood: CategoryFood, positionType: PositionType, isLast: Boolean = false) {
        itemView.setPadding(0, 0, 0, if (isLast) spacing else 0)
        // populate still sees the old position type here, because the field is updated only after
        // the call.
        populate(categoryFood, DiffPositionType(this.positionType, positionType))
        this.positionType = positionType
    }

    @CallSuper
    open fun populate(categoryFood: CategoryFood, diffPositionType: DiffPositionType, skipDiffCheck: Boolean = false) {
        // This must be set before updateState, because getTextColor reads it.
        custom = categoryFood.isCustom()

        updateState()
        // The card's selected state mirrors the expanded state, so selector drawables stay
        // consistent with the colours.
        mainGroup.isSelected = isExpanded()
    }
}
