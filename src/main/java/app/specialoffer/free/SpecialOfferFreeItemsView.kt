/*
 * Hosts FreeItemsAdapter in a vertical RecyclerView and forwards the listeners and maxItems to it
 * through property setters.
 */
package app.specialoffer.free

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.AttrRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.cart.CartItem
import ru.NorneNo.KemerovoHoshiboshi.R

class SpecialOfferFreeItemsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        @AttrRes defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var changeListener: (() -> Unit)? = null
        set(value) {
            field = value
            adapter.changeListener = value
        }

    var clickListener: ((CartItem) -> Unit)? = null
        set(value) {
            field = value
            adapter.clickListener = value
        }

    /**
     * The adapter reads maxItems only when rows bind, so a change shows on the next bind.
     */
    var maxItems: Int = 1
        set(value) {
            field = value
            adapter.maxItems = value
        }

    private val adapter = FreeItemsAdapter()
    private val itemsList: RecyclerView

    init {
        inflate(context, R.layout.custom_special_offer_free_items, this)
        itemsList = findViewById(R.id.special_offer_free_items_list)
        itemsList.adapter = adapter
        itemsList.layoutManager = LinearLayoutManager(context)
    }

    /**
     * Items of the adapter whose count is above zero.
     */
    val selectedItems: List<CartItem>
        get() = adapter.getSelectedItems()

    fun setItems(items: List<CartItem>) {
        // Items pass through clone() and have their counts reset to 0 before reaching the adapter,
        // so each new list starts with nothing selected.
        items.map { newItem -> newItem.clone() }.onEach { item -> item.count = 0 }.also { newItems ->
            adapter.updateItems(newItems)
        }
    }

}
