/*
 * Dialog setup block that adds a single button, labelled with the general_good string, whose click
 * is handled by SuccessButtonAction.
 */
package app.vacancies.ui

import app.dialog.DialogBuilder
import ru.NorneNo.KemerovoHoshiboshi.R

object ShowSuccessAction: (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.button(R.string.general_good, onClick = SuccessButtonAction)
    }
}
