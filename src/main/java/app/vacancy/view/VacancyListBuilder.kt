/*
 * Builds a read-only vacancy card. It collects the vacancy's non-null text values as labelled
 * fields and appends a formatted salary line when a salary exists. It then adds one TitleListView
 * holding them to the given container. Rows follow the order of the addField calls, with salary
 * last.
 */
package app.vacancy.view

import android.view.View
import android.view.ViewGroup
import app.dialogs.NumberFormatter
import com.norneno.domain.helpers.StringResources
import app.education.TextField
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import ru.NorneNo.KemerovoHoshiboshi.R

class VacancyListBuilder {

    /**
     * Skips null values so an absent vacancy property leaves no row, but an empty string is still
     * added.
     */
    private fun addField(
        name: TextDataModelName,
        value: String?,
        fields: MutableList<FormField>
    ) {
        if (value != null) fields.add(TextField(name, value))
    }

    fun render(vacancy: Vacancy, container: ViewGroup) {
        val context = container.context
        val view = TitleListView(context)
        val fields = mutableListOf<FormField>()

        addField(TextDataModelName.VACANCY_NAME, vacancy.name, fields)
        addField(TextDataModelName.VACANCY_DESCRIPTION, vacancy.description, fields)
        addField(TextDataModelName.VACANCY_CAUSE, vacancy.cause, fields)
        // A null count is dropped, and a count of 3 becomes the row "3".
        addField(TextDataModelName.VACANCY_COUNT, vacancy.count?.toString(), fields)
        addField(TextDataModelName.VACANCY_REQUIREMENTS, vacancy.requirements, fields)
        addField(TextDataModelName.VACANCY_DUTIES, vacancy.duties, fields)
        addField(TextDataModelName.VACANCY_CONDITIONS, vacancy.conditions, fields)

        val salary = vacancy.salary
        if (!salary.isNullOrEmpty()) {
            // Salary arrives as text, so a value that does not parse as a number, such as "abc",
            // is shown as "0" rather than dropped.
            val formattedValue = salary.toDoubleOrNull()?.let {
                NumberFormatter.formatNumber(it)
            } ?: "0"
            fields.add(
                TextField(
                    TextDataModelName.VACANCY_SALARY,
                    String.format(StringResources.getString(R.string.vacancy_salary_from), formattedValue)
                )
            )
        }

        view.setItems(null, fields)
        view.id = View.generateViewId()
        container.addView(view)
    }
}
