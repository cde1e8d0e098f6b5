package com.norneno.presentation.feature.menu.view.category

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import app.core.dialogs.accentColor
import app.core.dialogs.getColorCompatAttr
import app.core.dialogs.getDimensionPixel
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.ArrowView
import com.norneno.presentation.base.view.holder.BaseViewHolder
import com.norneno.presentation.base.view.holder.diff.DiffPositionType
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

    private val spacing: Int = getDimensionPixel(view.context, R.dimen.spacing_big)
    private val buttonTextColor: Int = getColorCompatAttr(view.context, R.attr.colorButtonText)
    private val backgroundColor: Int = getColorCompatAttr(view.context, R.attr.colorBackground)
    private var custom: Boolean = false

    init {
        setupRipple(group)
    }

    private fun updateState() {
        nameText.setTextColor(if (isExpanded()) buttonTextColor else getTextColor())
        arrow.setColorFilter(PorterDuffColorFilter(if (isExpanded()) buttonTextColor else getTextColor(), PorterDuff.Mode.MULTIPLY))
        arrow.setRotationArrow(isExpanded())
        mainGroup.setCardColor(if (isExpanded()) itemView.context.accentColor() else backgroundColor)
    }

    private fun getTextColor(): Int {
        return if (custom) {
            itemView.context.accentColor()
        } else {
            getColorCompatAttr(itemView.context, R.attr.colorMainText)
        }
    }

    override fun onStateChanged() {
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

    @CallSuper
    open fun populate(categoryFood: CategoryFood, diffPositionType: DiffPositionType, skipDiffCheck: Boolean = false) {
        custom = categoryFood.isCustom()

        updateState()
        mainGroup.isSelected = isExpanded()
    }
}
