/*
 * Binds bonus reports to the rows of a list built on LoadMoreAdapter. For item rows it inflates
 * list_item_bonus, and the holder passes each report straight to that row view to render.
 */
package app.bonus.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.bonuses.BonusReport
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.bonus.view.BonusItemView
import ru.NorneNo.KemerovoHoshiboshi.R

class BonusAdapter : LoadMoreAdapter<BonusReport, BonusAdapter.BonusViewHolder>() {
    override fun bindItem(holder: BonusViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): BonusViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.list_item_bonus, parent, false)

        return BonusViewHolder(itemView)
    }

    class BonusViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The cast requires the root of list_item_bonus to be a BonusItemView; any other root
         * throws ClassCastException when the holder is created.
         */
        private val bonusItemView = view as BonusItemView

        fun bind(bonusReport: BonusReport) {
            bonusItemView.bind(bonusReport)
        }
    }
}
