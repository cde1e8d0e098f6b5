/*
 * Shows sales in a list: each row is inflated from the sale item layout, and its root view is cast
 * to SalesItemView, which receives the Sale for the bound position. Loading is turned off at
 * construction.
 */
package app.feature.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.sale.Sale
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import com.norneno.presentation.feature.sale.view.SalesItemView
import ru.NorneNo.KemerovoHoshiboshi.R

class SalesAdapter : LoadMoreAdapter<Sale, SalesAdapter.SalesViewHolder>() {

    init {
        setLoadingEnabled(false)
    }

    override fun bindItem(holder: SalesViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SalesViewHolder {
        return SalesViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_sale,
                parent,
                false
            )
        )
    }

    inner class SalesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The inflated layout's root must be a SalesItemView, or this cast throws when the holder
         * is created.
         */
        private val salesItemView = itemView as SalesItemView

        fun bind(sale: Sale) {
            salesItemView.setSale(sale)
        }
    }
}
