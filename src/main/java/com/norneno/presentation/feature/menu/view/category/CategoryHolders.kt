/*
 * Two holders draw the category rows as rounded cards with shadows. A root row stands alone while
 * it is closed; while it is open it becomes the first part of a card that its subcategory rows
 * continue inside.
 */
package com.norneno.presentation.feature.menu.view.category

import android.view.View
import app.dialogs.setVisible
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.presentation.base.view.holder.diff.DiffPositionType
import com.norneno.presentation.base.view.list.position.PositionType
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition

// A root category's row: a card of its own, whose top an open category's rows continue
class CategoryGroupViewHolder(view: View) : CategoryViewHolder(view) {

    override fun populate(categoryFood: CategoryFood, diffPositionType: DiffPositionType, skipDiffCheck: Boolean) {
        super.populate(categoryFood, diffPositionType, skipDiffCheck)
        getNameText().text = categoryFood.name
        // Closed gives ALONE; open gives FIRST with a bottom divider under it. This runs on every
        // populate.
        setShadowType(if (isExpanded()) ShadowPosition.FIRST else ShadowPosition.ALONE)
        getBottomDivider().setVisible(isExpanded())
    }
}

// A subcategory's row inside its root's card, set in from it
class CategorySubgroupViewHolder(view: View) : CategoryViewHolder(view) {

    override fun populate(categoryFood: CategoryFood, diffPositionType: DiffPositionType, skipDiffCheck: Boolean) {
        super.populate(categoryFood, diffPositionType, skipDiffCheck)
        getNameText().text = categoryFood.name
        // The inset, shadow and divider are set only when the row's position type changed or the
        // diff check is skipped; the first row in its position group gets no top divider.
        if (skipDiffCheck || diffPositionType.isChanged) {
            getMainGroup().setPadding(getSpacing(), 0, 0, 0)
            setShadowType(ShadowPosition.INSIDE)
            getTopDivider().setVisible(diffPositionType.current != PositionType.FIRST)
        }
    }
}
