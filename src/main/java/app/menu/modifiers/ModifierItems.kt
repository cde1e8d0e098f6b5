/*
 * Wraps the product screen's rows as AdapterItems keyed by a type constant or an id, and tells
 * DiffUtil which rows match.
 */
package app.menu.modifiers

import androidx.recyclerview.widget.DiffUtil
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.adapter.items.AdapterItem

// The product screen's rows: the food, the hint, a category's title, a modifier, or none
data class HeaderItem(val type: Int, val withHeaderUpdate: Boolean) : AdapterItem(type)

data class DescriptionItem(val type: Int) : AdapterItem(type)

data class EmptyItem(val type: Int) : AdapterItem(type)

data class TitleItem(val category: CategoryModifiers) : AdapterItem(category.id)

data class ModifierItem(val category: CategoryModifiers, val modifier: Modifier) : AdapterItem(modifier.id)

class ModifierDiffCallback : DiffUtil.ItemCallback<AdapterItem>() {
    /**
     * Class and id both count, so a TitleItem and a ModifierItem whose ids are both 5 are
     * different rows.
     */
    override fun areItemsTheSame(oldItem: AdapterItem, newItem: AdapterItem) = oldItem.javaClass == newItem.javaClass && oldItem.id == newItem.id

    /**
     * Data-class equality, so a modifier's new count marks its row as changed.
     */
    override fun areContentsTheSame(oldItem: AdapterItem, newItem: AdapterItem) = oldItem == newItem
}
