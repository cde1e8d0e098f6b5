/*
 * Shows one food as a row in two modes: in MENU taps on add, remove and the row go to the Listener
 * and the count comes from the basket, while in MODIFIERS add and remove change food.modifierCount
 * directly and fire changeListener. setFood stores the food, listener, basket and favourite flag,
 * fills the fixed texts, builds one tappable text per parameter and ends with refresh, which
 * redraws every part that can change. setMode does not call refresh, so calling it after setFood
 * leaves the count from the previous mode on screen until the next refresh.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import app.dialogs.dpToPx
import app.dialogs.setVisible
import app.dialogs.toCostText
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Basket
import com.norneno.presentation.base.view.base.BaseTextView
import kotlinx.android.synthetic.main.list_item_child.view.*

/**
 * A food's row. MENU: its count in the basket with add and remove, the favourite mark, a tap opens
 * the food. MODIFIERS (the product screen's head): its parameters to choose and how many to add.
 */
class FoodItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    enum class Mode { MENU, MODIFIERS }

    interface Listener {
        fun onFavoriteRemove(id: Int): Boolean
        fun onRemoveClick(food: Food?)
        fun onFavoriteAdd(food: Food?): Boolean
        fun onAddClick(food: Food?)
        fun onFoodClick(food: Food?)
    }

    // MODIFIERS: the count or the parameter changed; the parameter changed
    var changeListener: (() -> Unit)? = null
    var needRedrawParametersListener: (() -> Unit)? = null

    private var mode = Mode.MENU
    private var food: Food? = null
    private var listener: Listener? = null
    private var basket: Basket? = null
    private var favorite = false

    override fun onFinishInflate() {
        super.onFinishInflate()
        // setOnClickListener also makes the row clickable, so setMode has to run after inflation
        // for MODIFIERS to switch that back off.
        setOnClickListener { listener?.onFoodClick(food) }
        foodAdd.setOnClickListener { if (mode == Mode.MENU) listener?.onAddClick(food) else changeCount(1) }
        foodRemove.setOnClickListener { if (mode == Mode.MENU) listener?.onRemoveClick(food) else changeCount(-1) }
        foodFavorite.setOnClickListener {
            val food = food ?: return@setOnClickListener
            // The mark flips only when the listener answers true; with no listener the answer is
            // null, which is not true, so the mark stays as it was and refresh redraws it
            // unchanged.
            if ((if (favorite) listener?.onFavoriteRemove(food.id) else listener?.onFavoriteAdd(food)) == true) favorite = !favorite
            refresh()
        }
    }

    fun setMode(mode: Mode) {
        this.mode = mode
        foodFavorite.setVisible(mode == Mode.MENU)
        isClickable = mode == Mode.MENU
    }

    fun setFood(food: Food, listener: Listener? = null, isFavorite: Boolean = false, basket: Basket? = null) {
        this.food = food
        this.listener = listener
        this.basket = basket
        favorite = isFavorite
        foodName.text = food.name
        foodDescription.text = food.description
        foodDescription.setVisible(!food.description.isNullOrEmpty())
        foodImage.setVisible(food.image != null)
        food.image?.let { foodImage.loadImage(it) }
        foodParameters.removeAllViews()
        // A parameter row is built only for two or more parameters; with one or none the container
        // stays empty.
        food.parameters?.takeIf { it.size > 1 }?.forEach { parameter ->
            foodParameters.addView(BaseTextView(context).apply {
                text = parameter.name
                setPadding(0, 0, context.dpToPx(16), 0)
                setOnClickListener {
                    food.chosenParameterId = parameter.parameterId
                    refresh()
                    // In MENU a parameter tap only redraws this row; in MODIFIERS the product
                    // screen is also told to redraw its parameters and its total.
                    if (mode == Mode.MODIFIERS) {
                        needRedrawParametersListener?.invoke()
                        changeListener?.invoke()
                    }
                }
            })
        }
        refresh()
    }

    // The chosen parameter's price, the count (the basket's; in the product screen, how many to add) and the favourite mark
    fun refresh() {
        val food = food ?: return
        // In MENU a row with no basket shows 0, which hides the count and the remove button.
        val count = if (mode == Mode.MENU) basket?.getCount(food) ?: 0 else food.modifierCount
        foodPrice.text = food.chosenParameter.cost.toCostText()
        foodCount.text = count.toString()
        foodCount.setVisible(count > 0)
        foodRemove.setVisible(count > 0)
        foodFavorite.text = if (favorite) "★" else "☆"
        // Child i is parameter i because both follow the same list order; with a single parameter
        // no child exists, getChildAt returns null and the ?. skips it.
        food.parameters?.forEachIndexed { i, parameter ->
            foodParameters.getChildAt(i)?.alpha = if (parameter.parameterId == food.chosenParameterId) 1f else 0.4f
        }
    }

    private fun changeCount(step: Int) {
        val food = food ?: return
        // The count never drops below 1: from 1, a step of -1 gives maxOf(1, 0) = 1.
        food.modifierCount = maxOf(1, food.modifierCount + step)
        refresh()
        changeListener?.invoke()
    }
}
