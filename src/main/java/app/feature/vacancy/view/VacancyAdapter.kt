/*
 * Shows a list of vacancies in a RecyclerView and reports taps on a row through onItemClick.
 * setVacancies replaces the adapter's own list and redraws every row, while each view holder keeps
 * the vacancy it last bound so its click listener reports that item.
 */
package app.feature.vacancy.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.domain.helpers.StringResources
import app.dialogs.NumberFormatter
import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.presentation.base.view.WebImageView
import ru.NorneNo.KemerovoHoshiboshi.R

class VacancyAdapter : RecyclerView.Adapter<VacancyAdapter.VacancyViewHolder>() {

    private val vacancies = ArrayList<Vacancy>()

    /**
     * Called with the vacancy of the tapped row; while it is null, taps do nothing.
     */
    var onItemClick: ((Vacancy) -> Unit)? = null

    override fun onBindViewHolder(holder: VacancyViewHolder, position: Int) {
        holder.bind(vacancies[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VacancyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.list_item_vacancy, parent, false)
        return VacancyViewHolder(itemView)
    }

    /**
     * Null is treated like an empty list. The items are copied into the adapter's own list, so
     * later changes to the caller's list don't change the rows.
     */
    fun setVacancies(vacancies: List<Vacancy>?) {
        this.vacancies.clear()
        vacancies?.let { this@VacancyAdapter.vacancies.addAll(it) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return vacancies.size
    }

    /**
     * Inner so the click listener can read the adapter's current onItemClick.
     */
    inner class VacancyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Null until the first bind, so a tap before that does nothing.
         */
        private var vacancy: Vacancy? = null

        private val image = itemView.findViewById<WebImageView>(R.id.item_vacancy_image)
        private val name = itemView.findViewById<TextView>(R.id.item_vacancy_name)
        private val salary = itemView.findViewById<TextView>(R.id.item_vacancy_salary)
        private val description = itemView.findViewById<TextView>(R.id.item_vacancy_description)

        init {
            // Registered once per holder; the listener reads the vacancy field at tap time, so it
            // follows whichever item was bound last.
            itemView.setOnClickListener { vacancy?.let { onItemClick?.invoke(it) } }
        }

        fun bind(vacancy: Vacancy) {
            this.vacancy = vacancy

            image.loadImage(vacancy.imagePreview, true, scaleType = ImageView.ScaleType.CENTER_CROP)
            name.text = vacancy.name
            // A salary that is null or not numeric becomes 0.0; for example, "25000" becomes
            // 25000.0 and "abc" becomes 0.0 before it is formatted into the salary template.
            salary.text = String.format(StringResources.getString(R.string.vacancy_salary_from), NumberFormatter.formatNumber(vacancy.salary?.toDoubleOrNull() ?: 0.0))
            description.text = vacancy.description
        }
    }
}
