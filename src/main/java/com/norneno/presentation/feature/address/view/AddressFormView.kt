/*
 * A form whose inputs are created from a list of TextData, one EditText per field name, and then
 * filled from an Address. Save collects the trimmed texts by name and either reports the first
 * empty required field through onError or passes a new Address to onSubmitClick. That Address
 * keeps the edited address's id, name and type. The fields should be set before the address, since
 * only names that already have an input receive text.
 */
package com.norneno.presentation.feature.address.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import app.dialogs.hide
import app.dialogs.show
import com.norneno.data.dto.TextData
import com.norneno.data.dto.address.Address
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R

// The address form (activity_address_details): an input per address field; Save hands on the filled address, or the form's message for an empty required field
class AddressFormView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), LoadingView {

    /**
     * Keyed by field name; Save reads each field's text from here.
     */
    private val inputs = mutableMapOf<String, EditText>()

    var fields: List<TextData> = emptyList()
        set(value) {
            field = value
            // Each assignment appends new inputs to addressFormFields and maps each name to its
            // newest input.
            val container = findViewById<LinearLayout>(R.id.addressFormFields)
            value.forEach { textData ->
                inputs[textData.name] = EditText(context).apply {
                    hint = label(textData)
                    setSingleLine()
                    container.addView(this)
                }
            }
        }

    // The edited address, shown in the inputs; a new one when null
    var address: Address? = null
        set(value) {
            field = value
            // Values whose names have no input are ignored.
            value?.fields?.forEach { (name, text) -> inputs[name]?.setText(text) }
        }

    /**
     * Looks up the string resource named "address_field_" plus the field name, and falls back to
     * the raw name when that lookup gives an empty string.
     */
    private fun label(textData: TextData) = StringResources.getStringByName("address_field_" + textData.name).ifEmpty { textData.name }

    fun setCallbacks(onSubmitClick: (Address) -> Unit, onError: (String) -> Unit) {
        findViewById<View>(R.id.addressFormSave).setOnClickListener {
            // Every name in fields has an input created by the fields setter, so getValue finds
            // one.
            val values = fields.associate { it.name to inputs.getValue(it.name).text.toString().trim() }
            // Only the first empty required field, in list order, is reported.
            val emptyField = fields.firstOrNull { it.required && values[it.name].isNullOrEmpty() }
            if (emptyField != null) onError(String.format(StringResources.getString(R.string.address_error_empty), label(emptyField)))
            else onSubmitClick(Address(address?.id, address?.name, address?.type, values))
        }
    }

    override fun showProgress() {
        findViewById<View>(R.id.addressFormProgress).show()
        // Save stays disabled while the request runs, so it cannot be sent twice.
        findViewById<View>(R.id.addressFormSave).isEnabled = false
    }

    override fun hideProgress() {
        findViewById<View>(R.id.addressFormProgress).hide()
        findViewById<View>(R.id.addressFormSave).isEnabled = true
    }
}
