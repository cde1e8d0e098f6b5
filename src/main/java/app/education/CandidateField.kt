/*
 * Form fields for the candidate screens. CandidateField is editable and takes whether it must be
 * filled from its constructor, while TextField only shows a name and message.
 */
package app.education

import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.FormField

// A field of the candidate's form
class CandidateField(
    override val modelName: TextDataModelName,
    override val message: String?,
    override val inputViewType: InputViewType,
    private val required: Boolean
) : FormField {

    /**
     * The form asks this to know whether the field must be filled.
     */
    override fun requiredModel() = required
}

// A read-only field (a vacancy's)
class TextField(override val modelName: TextDataModelName, override val message: String?) : FormField
