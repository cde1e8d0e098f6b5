package app.vacancies.ui

import app.dialog.DialogBuilder
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router

// A vacancy of the list opens its details over the list
object VacancyItemClick : (Vacancy) -> Unit {
    override fun invoke(vacancy: Vacancy) = Router.navigate(ProductNavigator.vacancyDetails(vacancy.id))
}

object BackNavigationAction : () -> Unit {
    override fun invoke() = Router.back()
}

// The application was sent: back from the form
object SuccessButtonAction : () -> Unit {
    override fun invoke() = Router.back()
}

// The list could not be loaded
object ErrorDialogAction : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) = builder.okButton()
}

// The vacancy could not be loaded: back to the list
object LoadErrorAction : (DialogBuilder) -> Unit {
    override fun invoke(builder: DialogBuilder) = builder.okButton(BackNavigationAction)
}
