/*
 * Feeds a RecyclerView for one food's modifier screen from a flat list of adapter items.
 * submitModifiers builds that list: a header, then either an empty placeholder or an optional
 * description followed by a title and modifier rows for each category. It hands the list to an
 * AsyncListDiffer, and every later read goes through the differ's current list. View types map
 * each item class, and for modifiers the category select type, to a layout. Modifier rows derive
 * their shadow and divider from their neighbours.
 */
package app.menu.modifiers

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.setVisible
import app.location.SettingsProvider
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.SelectType
import com.norneno.presentation.base.adapter.items.AdapterItem
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.modifiers.view.ModifiersView
import com.norneno.presentation.feature.modifiers.view.listener.ModifierChangeListener
import ru.NorneNo.KemerovoHoshiboshi.R

class ModifiersAdapter(
        private val food: Food,
        private val listener: ModifierChangeListener,
        private val headerChangeListener: () -> Unit,
        private val needRedrawParametersListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Main-thread handler; all of its pending callbacks and messages are dropped when the adapter
     * is detached.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val diffCallback = ModifierDiffCallback()
    /**
     * Diffs each submitted list against the previous one and dispatches the change notifications
     * to this adapter; items always reads its current list.
     */
    private val differ = AsyncListDiffer<AdapterItem>(this, diffCallback)

    private val items
        get() = differ.currentList

    /**
     * For every modifier in the updated categories, finds the first modifier with the same id in
     * the current categories and copies its count into foodCount, so chosen quantities survive a
     * resubmit. Does nothing if either list is empty.
     */
    private fun copyFoodCounts(current: List<CategoryModifiers>, updated: List<CategoryModifiers>) {
        if (updated.isNotEmpty() && current.isNotEmpty()) {
            updated.flatMap { it.modifiers.orEmpty() }.forEach { newModifier ->
                current.flatMap { it.modifiers.orEmpty() }.firstOrNull { it.id == newModifier.id }?.let {
                    newModifier.foodCount = it.count
                }
            }
        }
    }

    override fun getItemCount() = items.size

    /**
     * Type numbers must match onCreateViewHolder: 1 header, 2 description, 3 title, 4 empty, 5–7
     * modifiers by select type. Any other item falls back to 4.
     */
    override fun getItemViewType(position: Int): Int = when (val item = items[position]) {
        is HeaderItem -> 1
        is DescriptionItem -> 2
        is TitleItem -> 3
        is EmptyItem -> 4
        is ModifierItem -> when (item.category.selectType) {
            SelectType.ONE_ONE -> 6
            SelectType.ALL_ONE -> 5
            SelectType.ONE_UNLIMITED, SelectType.ALL_UNLIMITED -> 7
        }
        else -> 4
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * A null list is treated as empty and yields just a header and an empty item. For example, two
     * categories with 2 and 1 modifiers and the description enabled give 7 items: header,
     * description, title, mod, mod, title, mod.
     */
    fun submitModifiers(modifierCategories: List<CategoryModifiers>?, withHeaderUpdate: Boolean) {
        val newItems = mutableListOf<AdapterItem>()
        newItems.add(HeaderItem(1, withHeaderUpdate))

        val categories = modifierCategories ?: emptyList()
        if (categories.isEmpty()) {
            newItems.add(EmptyItem(4))
        } else {
            if (SettingsProvider.shouldShowModifierDescription()) {
                newItems.add(DescriptionItem(2))
            }

            // The current categories come from the title items of the list now shown, so on the
            // first submission nothing is copied.
            copyFoodCounts(
                    items.mapNotNull { (it as? TitleItem)?.category },
                    categories
            )

            // A category with null or empty modifiers adds no title either, because the title is
            // only added at index 0.
            categories.forEach { category ->
                category.modifiers?.forEachIndexed { index, modifier ->
                    if (index == 0) {
                        newItems.add(TitleItem(category))
                    }
                    newItems.add(ModifierItem(category, modifier))
                }
            }
        }

        differ.submitList(newItems)
    }

    /**
     * Description and empty rows bind nothing. The safe casts skip any holder whose type does not
     * match the item.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is HeaderItem -> (holder as? FoodViewHolder)?.bind(food)
            is TitleItem -> (holder as? TitleViewHolder)?.bindTitle(item.category)
            is ModifierItem -> (holder as? ModifierViewHolder)?.let { modifierViewHolder ->
                modifierViewHolder.bind(item)
            }
        }
    }

    /**
     * Each view type number inflates the layout paired with it in getItemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        1 -> FoodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false))
        2 -> DescriptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_description, parent, false))
        3 -> TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_title, parent, false))
        4 -> EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_empty, parent, false))
        5 -> ModifierViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_one_all_item_modifiers, parent, false))
        6 -> ModifierViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_one_item_modifiers, parent, false))
        7 -> ModifierViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifiers, parent, false))
        else -> ModifierViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_modifier_title, parent, false))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        handler.removeCallbacksAndMessages(null)
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(R.id.item_modifier_text)

        fun bindTitle(category: CategoryModifiers) {
            titleView.text = category.name
        }
    }

    inner class FoodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The root of list_item_child must be a FoodItemView, or this cast throws.
         */
        private val foodView = itemView as FoodItemView

        init {
            // Listeners and mode are set once per holder, not on every bind.
            foodView.setMode(FoodItemView.Mode.MODIFIERS)
            foodView.changeListener = headerChangeListener
            foodView.needRedrawParametersListener = needRedrawParametersListener
        }

        fun bind(food: Food) {
            foodView.setFood(food)
        }
    }

    inner class ModifierViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The roots of the modifier layouts must be ModifiersView, or this cast throws.
         */
        private val modifiersView = itemView as ModifiersView

        init {
            // A change in one modifier rebinds every row from position 1 to the end, leaving only
            // the header untouched.
            modifiersView.notifyListener = { notifyItemRangeChanged(1, itemCount - 1) }
        }

        fun bind(item: ModifierItem) {
            modifiersView.bindModifier(food, item.category, item.modifier, listener)

            // At either end of the list getOrNull returns null, which counts as not a
            // ModifierItem. For example, in title, mod, mod, title, the first mod is FIRST and the
            // second is LAST.
            val previous = items.getOrNull(adapterPosition - 1)
            val next = items.getOrNull(adapterPosition + 1)

            val shadowPosition = when {

                previous !is ModifierItem && next !is ModifierItem -> ShadowPosition.ALONE

                previous is ModifierItem && next !is ModifierItem -> ShadowPosition.LAST

                previous !is ModifierItem && next is ModifierItem -> ShadowPosition.FIRST

                else -> ShadowPosition.INSIDE
            }

            // показать разделитель, если ниже есть ещё модификатор
            modifiersView.divider.setVisible(shadowPosition == ShadowPosition.FIRST || shadowPosition == ShadowPosition.INSIDE)
            modifiersView.applyShadowPosition(shadowPosition)
        }
    }

    inner class DescriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            // Drops the description from a copy of the current list and persists the hidden flag,
            // so later submitModifiers calls also leave it out.
            itemView.findViewById<View>(R.id.hide).setOnClickListener {
                differ
                        .currentList
                        .toMutableList()
                        .run {
                            removeAll { it is DescriptionItem }
                            SettingsProvider.setShowModifierDescription(false)
                            differ.submitList(this)
                        }
            }
        }
    }

    /**
     * Shows a static placeholder and has nothing to bind.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
