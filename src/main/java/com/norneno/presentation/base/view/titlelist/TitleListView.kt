package com.norneno.presentation.base.view.titlelist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.setVisible
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.FieldValue
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputView
import com.norneno.presentation.base.view.inputView.InputViewType

// A list of form fields, each its title over its value (InputView); CLICK rows and SPINNER items go to the creators
class TitleListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var clickListener: ((TextDataModelName) -> Unit)? = null
    var spinnerItemsCreator: ((TextDataModelName) -> List<String>?)? = null
    var spinnerListenerCreator: ((TextDataModelName) -> InputListener?)? = null

    private val rows = LinkedHashMap<FormField, InputView>()

    // Every field's view, in the order shown
    val views: Map<FormField, FieldValue> get() = rows

    // The views of the fields the user fills in (all but the plain texts)
    val inputViews: Map<FormField, FieldValue> get() = rows.filterKeys { it.inputViewType != InputViewType.TEXT }

    init {
        orientation = VERTICAL
    }

    // The fields under an optional header, as wide as the container the list is then added to
    fun render(header: String?, items: List<FormField>, container: ViewGroup) {
        setItems(header, items)
        layoutParams = ViewGroup.LayoutParams(container.layoutParams?.width ?: LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    fun setItems(header: String?, items: List<FormField>) {
        removeAllViews()
        rows.clear()
        header?.let { addView(TextView(context).apply { text = it }) }
        for (field in items) {
            val row = InputView(context, field)
            when (field.inputViewType) {
                InputViewType.CLICK -> row.setOnClickListener { clickListener?.invoke(field.modelName) }
                InputViewType.SPINNER -> row.setItems(
                    spinnerItemsCreator?.invoke(field.modelName).orEmpty(),
                    spinnerListenerCreator?.invoke(field.modelName)
                )
                else -> Unit
            }
            rows[field] = row
            addView(row)
        }
    }

    private fun row(name: TextDataModelName) = rows.entries.firstOrNull { it.key.modelName == name }?.value

    fun setSpinnerValue(position: Int, name: TextDataModelName) {
        row(name)?.select(position)
    }

    fun setItemBackground(name: TextDataModelName, background: Drawable) {
        row(name)?.background = background
    }

    fun setItemVisible(visible: Boolean, name: TextDataModelName) {
        row(name)?.setVisible(visible)
    }

    fun isChecked(name: TextDataModelName): Boolean = row(name)?.isChecked == true
}
