package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.inputView.InputViewType

// A field of a TitleListView: its name, title and value, how it's shown, and whether it must be filled
interface FormField {

    val modelName: TextDataModelName

    val title: String get() = StringResources.getString(modelName.hintResId)

    // The value shown (a checkbox's text, a spinner's chosen item)
    val message: String? get() = null

    val inputViewType: InputViewType get() = InputViewType.TEXT

    val isCheckboxSelect: Boolean get() = false

    val isVisible: Boolean get() = true

    fun requiredModel(): Boolean = false

    fun textDataType(): TextDataType? = null
}
