package com.norneno.presentation.feature.modifiers.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import app.dialogs.setVisible
import app.dialogs.toCostText
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.presentation.base.view.shadowRoundedView.ShadowPosition
import com.norneno.presentation.base.view.shadowRoundedView.ShadowRoundedView
import com.norneno.presentation.feature.modifiers.view.listener.ModifierChangeListener
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * A modifier's row of the product screen: with a radio (choose one) or a check box (each once) a tap
 * chooses it or lets it go; otherwise a tap (or plus) adds one and minus takes one off.
 */
class ModifiersView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ShadowRoundedView(context, attrs) {

    val divider: View get() = findViewById(R.id.modifier_divider)

    // Redraws the rows after a choice
    var notifyListener: (() -> Unit)? = null

    fun bindModifier(food: Food, category: CategoryModifiers, modifier: Modifier, listener: ModifierChangeListener) {
        val check = findViewById<CompoundButton>(R.id.modifier_check)
        val count = findViewById<TextView>(R.id.modifier_count)
        val done = { notifyListener?.invoke() ?: Unit }
        val choose = { listener.onCategoryModifierClick(category, modifier, done) }
        findViewById<TextView>(R.id.modifier_name).text = modifier.name
        findViewById<TextView>(R.id.modifier_price).text = if (modifier.cost > 0) "+" + modifier.cost.toCostText() else ""
        check?.isChecked = modifier.count > 0
        count?.text = modifier.count.toString()
        count?.setVisible(modifier.count > 0)
        findViewById<View>(R.id.modifier_minus)?.apply {
            setVisible(modifier.count > 0)
            setOnClickListener { listener.onModifierClick(modifier, done) }
        }
        setOnClickListener { if (check != null && modifier.count > 0) listener.onModifierClick(modifier, done) else choose() }
    }

    fun applyShadowPosition(position: ShadowPosition) = setShadowPosition(position)
}

// The product screen's button: its title and the total
class BasketButtonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : androidx.appcompat.widget.AppCompatButton(context, attrs) {

    fun updateContent(title: String, total: Double) {
        text = "$title · ${total.toCostText()}"
    }
}
