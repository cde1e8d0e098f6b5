/*
 * Turns a TextData field description into a PersonalInfoModel for the personal info form, or null
 * when the field has no known model name. The name comes from a FormValidator built once on first
 * use. Helpers then derive the hint, the input view type and the district label from that name,
 * the field's type and the current location in LocationStore.
 */
package com.norneno.domain.helpers

import app.location.LocationStore
import com.norneno.domain.helpers.StringResources
import com.norneno.data.dto.TextData
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType
import ru.NorneNo.KemerovoHoshiboshi.R

object PersonalInfoMapper {

    /**
     * Built by FormValidatorFactory on first access and then reused. The JvmName keeps the
     * generated getter apart from getFormValidator on the JVM.
     */
    @get:JvmName("lazyFormValidator")
    private val formValidator: FormValidator by lazy(FormValidatorFactory)

    private fun getFormValidator(): FormValidator {
        return formValidator
    }

    /**
     * Only the district field gets a label: the district title, a space and the current district's
     * name. The name part is empty when no district is set, and every other field name gives an
     * empty string.
     */
    private fun getDistrictLabel(name: TextDataModelName): String {

        return when (name) {
            TextDataModelName.DISTRICT -> {
                val districtLabel = StringResources.getString(R.string.personal_info_district)
                "$districtLabel ${LocationStore.getDistrict()?.name ?: ""}"
            }
            else -> {
                ""
            }
        }

    }

    private fun getInputViewType(
        data: TextData,
        name: TextDataModelName
    ):InputViewType {
        val type = data.type
        // An explicit field type decides first; any type other than CHECKBOX gives an edit view.
        return if (type != null)
            when (type) {
                TextDataType.PHONE,
                TextDataType.STREET,
                TextDataType.EMAIL,
                TextDataType.INITIALS -> {
                    InputViewType.EDIT
                }
                TextDataType.CHECKBOX -> {
                    InputViewType.CHECKBOX
                }
                else -> InputViewType.EDIT
            }
        else
            when (name) {
                // Without a field type the model name decides; these address parts get a click
                // view.
                TextDataModelName.BUILDING,
                TextDataModelName.FLAT,
                TextDataModelName.GATE,
                TextDataModelName.ENTRANCE -> {
                    InputViewType.CLICK
                }
                // A district picker only makes sense when the city has several districts
                TextDataModelName.STREET -> if ((LocationStore.getCity()?.districts?.size ?: 0) > 1) InputViewType.CLICK else InputViewType.TEXT
                TextDataModelName.GENDER,
                TextDataModelName.TOUCH_METHOD,
                TextDataModelName.TOUCH_SMS -> InputViewType.SPINNER
                else -> {
                    InputViewType.EDIT
                }
            }

    }

    private fun getHint(name: TextDataModelName):String {
        return when (name) {
            TextDataModelName.CITY -> {
                // The city hint is the city title plus the current city's name, or empty when no
                // city or name is known.
                LocationStore.getCity()?.name?.let { cityName ->
                    "${StringResources.getString(R.string.personal_info_city)} $cityName"
                } ?: ""
            }
            else -> {
                StringResources.getString(name.hintResId)
            }
        }
    }

    fun toPersonalInfoModel(textData: TextData): PersonalInfoModel? {

        // A field the validator can't map to a model name yields null.
        getFormValidator().toModelName(textData)?.let { name ->

            val personalFields = textData.group
            val required = textData.required
            val length = textData.length
            val hint = getHint(name)
            val viewType = getInputViewType(textData, name)

            val labelDistrict = getDistrictLabel(name)

            return PersonalInfoModel(
                name = name,
                personalFields = personalFields,
                requiredField = required,
                length = length,
                hint = hint,
                viewType = viewType,
                labelDistrict = labelDistrict,
                data = textData.type
            )
        }
        return null
    }

}

// Makes the mapper's FormValidator
object FormValidatorFactory : () -> FormValidator {
    override fun invoke() = FormValidator()
}
