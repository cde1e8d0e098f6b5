/*
 * Shows a list of free offer items and lets the user pick them in one of two modes set by
 * maxItems: a value of 1 gives radio-style single selection, and larger values give per-row
 * counters whose total is capped at maxItems. Selection state lives in each CartItem's count, plus
 * selectedPosition in single mode. After any click or counter change, refreshHolders rebinds every
 * row so the caps and radio tints stay consistent across the list. Each handled change also calls
 * changeListener, and getSelectedItems returns the items whose count is above zero.
 */
package app.specialoffer.free

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.getColorCompatAttr
import app.dialogs.hide
import app.dialogs.setVisible
import app.dialogs.show
import com.norneno.data.dto.cart.CartItem
import com.norneno.presentation.base.adapter.diff.ItemsDiffCallback
import com.norneno.presentation.base.view.CounterView
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.utils.background.ItemBackgroundProvider
import ru.NorneNo.KemerovoHoshiboshi.R

class FreeItemsAdapter : RecyclerView.Adapter<FreeItemsAdapter.FreeItemViewHolder>() {

    var clickListener: ((CartItem) -> Unit)? = null
    /**
     * Called after each row click or counter button press handled below.
     */
    var changeListener: (() -> Unit)? = null

    private val items: MutableList<CartItem> = mutableListOf()
    /**
     * Keeps every holder ever created so refreshHolders can rebind rows outside the normal notify
     * path; holders are never removed.
     */
    private val holders: MutableList<FreeItemViewHolder> = mutableListOf()

    /**
     * Total selected across all items, compared with maxItems; for example, counts 2 and 1 with
     * maxItems 3 give 3, which blocks further increments.
     */
    private fun sumCounts(): Int = items.sumBy { it.count }

    // Maximum number of items; a value of 1 means a single item is chosen like a radio button
    var maxItems: Int = 1
    // Position chosen in single selection mode, -1 if nothing is chosen
    private var selectedPosition: Int = -1

    private fun isSingleSelection() = maxItems == 1

    override fun getItemCount(): Int {
        return items.size
    }

    fun getSelectedItems(): List<CartItem> {
        return items.filter { it.count > 0 }
    }

    fun refreshHolders() {
        holders.forEach {
            // Skips holders not bound to a current position, such as recycled ones reporting -1 or
            // ones pointing past a shortened list.
            if (it.adapterPosition < 0 || it.adapterPosition >= items.size) {
                return@forEach
            }

            it.bind(items[it.adapterPosition])
        }
    }

    override fun onBindViewHolder(holder: FreeItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FreeItemViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_special_offer_free, parent, false)

        val holder = FreeItemViewHolder(view)
        holders.add(holder)
        return holder
    }

    fun updateItems(items: List<CartItem>) {
        // The diff is computed against the old list before it is replaced, then dispatched so
        // RecyclerView updates only the changed rows.
        DiffUtil.calculateDiff(ItemsDiffCallback(this.items, items)).also {
            this.items.clear()
            this.items.addAll(items)
            it.dispatchUpdatesTo(this)
        }
    }

    inner class FreeItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val imageView: WebImageView = itemView.findViewById(R.id.item_free_image)
        private val nameView: BaseTextView = itemView.findViewById(R.id.item_free_name)
        private val descriptionView: BaseTextView = itemView.findViewById(R.id.item_free_description)
        private val weightView: BaseTextView = itemView.findViewById(R.id.item_free_weight)
        private val dividerView: View = itemView.findViewById(R.id.item_free_divider)
        private val counterView: CounterView = itemView.findViewById(R.id.item_free_count)
        private val selectedView: BaseImageView = itemView.findViewById(R.id.item_free_radiobutton)

        private val activeColor by lazy { itemView.context.getColorCompatAttr(R.attr.colorAccent) }

        private val emptyColor by lazy { itemView.context.getColorCompatAttr(R.attr.colorEmptyIconMain) }

        private var item: CartItem? = null

        init {
            itemView.setOnClickListener {
                item?.also {
                    // In multi mode a row click toggles a count between 0 and 1, and counts above
                    // 1 are left to the counter buttons.
                    if (!isSingleSelection()) {
                        if (it.count == 0) {
                            it.count = 1
                            refreshHolders()
                        } else if (it.count == 1) {
                            it.count = 0
                            refreshHolders()
                        }
                        changeListener?.invoke()
                        return@setOnClickListener
                    }

                    // In single mode all counts are cleared first, so at most one item keeps count
                    // 1; with selectedPosition 2, a click on row 2 sets it to -1, while a click on
                    // row 3 sets it to 3.
                    items.forEach { item -> item.count = 0 }
                    if (selectedPosition == adapterPosition) {
                        selectedPosition = -1
                        it.count = 0
                    } else {
                        selectedPosition = adapterPosition
                        it.count = 1
                    }

                    tintSelectedView(selectedPosition == adapterPosition)
                    changeListener?.invoke()
                    refreshHolders()
                }
            }

            imageView.background = ItemBackgroundProvider.getBackground(itemView.context)
            counterView.listener = object : CounterView.CounterListener {
                override fun onIncrement() {
                    // Refuses the increment once the total over all items, not just this item,
                    // reaches maxItems.
                    if (sumCounts() >= maxItems) {
                        return
                    }
                    item?.incCount()
                    changeListener?.invoke()
                    refreshHolders()
                }

                override fun onDecrement() {
                    item?.decCount()
                    changeListener?.invoke()
                    refreshHolders()
                }
            }
        }

        private fun tintSelectedView(selected: Boolean) {
            selectedView.setImageColor(if (selected) activeColor else emptyColor)
        }

        private fun updateControls() {
            item?.also { model ->
                val isActive = sumCounts() < maxItems
                counterView.setIncrementEnabled(isActive)
                counterView.setDecrementEnabled(model.count > 0)
                itemView.isEnabled = isActive
            }
        }

        fun bind(item: CartItem) {
            this.item = item
            imageView.loadImage(item.image)
            nameView.text = item.name
            descriptionView.setVisible(item.description.isNotEmpty())
            descriptionView.text = item.description
            weightView.text = item.chosenParameter.fullDescription
            counterView.setCount(item.count)

            // Hides the divider under the last row only.
            if (adapterPosition == itemCount - 1) {
                dividerView.hide()
            } else {
                dividerView.show()
            }

            counterView.setVisible(!isSingleSelection())
            selectedView.setVisible(isSingleSelection())
            if (isSingleSelection()) {
                tintSelectedView(adapterPosition == selectedPosition)
                // Single mode keeps rows clickable so the choice can always be moved or cleared.
                itemView.isEnabled = true
            } else {
                updateControls()
            }
        }
    }
}
