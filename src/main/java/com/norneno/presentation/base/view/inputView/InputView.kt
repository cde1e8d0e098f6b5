/*
 * Builds one form row from a FormField: a title line with the field's icon above a value view
 * chosen once by the field's InputViewType. EDIT gets an EditText whose input type and autofill
 * hint come from FormValidator, SPINNER a Spinner filled later through setItems, CHECKBOX a
 * CheckBox, and any other type a TextView. The row reads and writes its value through textValue,
 * setText and isChecked, and a spinner's choices are passed out through InputListener.
 */
package com.norneno.presentation.base.view.inputView

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import app.dialogs.dpToPx
import app.dialogs.getColorCompatAttr
import app.dialogs.setVisible
import com.norneno.domain.helpers.FormValidator
import com.norneno.presentation.base.view.FieldValue
import com.norneno.presentation.base.view.titlelist.FormField
import ru.NorneNo.KemerovoHoshiboshi.R

// How a form field is shown: a text, a text field, a row to tap, a list to choose from, a checkbox
enum class InputViewType { TEXT, EDIT, CLICK, SPINNER, CHECKBOX }

// The item chosen in a SPINNER field
interface InputListener {
    fun onItemSelected(item: String, position: Int)
}

// One row of a TitleListView: the field's title (with its icon) over its value, in the view its type asks for
@SuppressLint("ViewConstructor")
class InputView(context: Context, val field: FormField) : LinearLayout(context), FieldValue {

    private val validator = FormValidator()

    /**
     * Fixed at construction, so the field's type is read only once; CheckBox and EditText are
     * TextViews too, so the field's message becomes their text.
     */
    private val valueView: View = when (field.inputViewType) {
        InputViewType.EDIT -> EditText(context).apply {
            inputType = validator.getInputType(field)
            validator.getAutofillHint(field)?.let { setAutofillHints(it) }
        }
        InputViewType.SPINNER -> Spinner(context)
        InputViewType.CHECKBOX -> CheckBox(context).apply { isChecked = field.isCheckboxSelect }
        else -> TextView(context).apply { setTextColor(context.getColorCompatAttr(R.attr.colorMainText)) }
    }

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(8)
        setPadding(padding * 2, padding, padding * 2, padding)
        addView(TextView(context).apply {
            text = field.title
            setTextColor(context.getColorCompatAttr(R.attr.colorMainTextLight))
            setCompoundDrawablesRelativeWithIntrinsicBounds(validator.getIconResId(field.modelName), 0, 0, 0)
            compoundDrawablePadding = padding
        })
        addView(valueView)
        (valueView as? TextView)?.text = field.message.orEmpty()
        when (field.inputViewType) {
            // The whole row toggles the checkbox, not only the box itself.
            InputViewType.CHECKBOX -> setOnClickListener { (valueView as CheckBox).toggle() }
            else -> Unit
        }
        setVisible(field.isVisible)
    }

    /**
     * A spinner gives its selected item and a text-based view its text; a spinner with no items
     * falls back to an empty string.
     */
    override val textValue: String
        get() = ((valueView as? Spinner)?.selectedItem ?: (valueView as? TextView)?.text)?.toString().orEmpty()

    /**
     * Does nothing when the value view is a Spinner.
     */
    override fun setText(text: String) {
        (valueView as? TextView)?.text = text
    }

    val isChecked: Boolean get() = (valueView as? CheckBox)?.isChecked == true

    // A SPINNER's items, the field's value chosen among them
    fun setItems(items: List<String>, listener: InputListener?) {
        val spinner = valueView as? Spinner ?: return
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        // Preselects the field's message when it is one of the items; when it is absent or null,
        // indexOf gives -1 and the selection is left as it is.
        items.indexOf(field.message).takeIf { it >= 0 }?.let { spinner.setSelection(it) }
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reports the item from the list passed in, found by the spinner's position.
                listener?.onItemSelected(items[position], position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    /**
     * Returns null and does nothing for non-spinner rows.
     */
    fun select(position: Int) = (valueView as? Spinner)?.setSelection(position)
}
