/*
 * Holds one order-form field's settings and answers FormField's three members with its own values:
 * modelName is name, requiredModel() is requiredField, and textDataType() is data.
 */
package com.norneno.data.dto.personal

import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.FormField

// A field of the order form, made by PersonalInfoMapper from the settings' TextData
data class PersonalInfoModel(
    val name: TextDataModelName,
    val personalFields: PersonalFields?,
    val requiredField: Boolean,
    val length: Int?,
    val hint: String,
    val viewType: InputViewType,
    val labelDistrict: String,
    val data: TextDataType?
) : FormField {
    override val modelName get() = name

    override fun requiredModel() = requiredField

    /**
     * The nullable data passes through as is, so a field without a text data type answers null
     * here.
     */
    override fun textDataType() = data
}
