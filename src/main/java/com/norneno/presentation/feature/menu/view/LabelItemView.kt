package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import com.norneno.data.dto.foods.Label
import com.norneno.presentation.base.view.base.BaseTextView

// A label of the menu: a tap chooses it, a tap on the chosen one lets it go (null)
class LabelItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseTextView(context, attrs) {

    private var label: Label? = null

    fun setLabel(label: Label) {
        this.label = label
        text = label.name
    }

    fun setLabelListener(listener: (Label?) -> Unit) = setOnClickListener { listener(if (isSelected) null else label) }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
    }
}
