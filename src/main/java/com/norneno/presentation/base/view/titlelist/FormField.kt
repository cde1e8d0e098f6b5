package com.norneno.presentation.base.view.titlelist

import com.norneno.data.dto.TextDataType
import com.norneno.data.dto.textdata.TextDataModelName

// A field of a form, as FormValidator checks it
interface FormField {
    val modelName: TextDataModelName

    fun requiredModel(): Boolean

    fun textDataType(): TextDataType? = null
}
