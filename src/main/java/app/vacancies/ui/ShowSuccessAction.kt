package app.vacancies.ui

import app.dialog.DialogBuilder
import app.core.presentation.base.dialog.addButton
import ru.NorneNo.KemerovoHoshiboshi.R

object ShowSuccessAction: (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) {
        builder.addButton(R.string.general_good, action = SuccessButtonAction)
    }
}
