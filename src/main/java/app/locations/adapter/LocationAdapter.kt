/*
 * Shows location entries in a RecyclerView built on LoadMoreAdapter. Each row is inflated from
 * item_location_list and filled with the entry's icon and name. Tapping a row passes the entry's
 * modelId to the listener given to the constructor.
 */
package app.locations.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.data.dto.locations.LocationModel
import com.norneno.presentation.base.adapter.loading.LoadMoreAdapter
import app.dialogs.bindView
import ru.NorneNo.KemerovoHoshiboshi.R

class LocationAdapter(val listener: (String?) -> Unit)
   : LoadMoreAdapter<LocationModel, LocationAdapter.LocationViewHolder>() {

   override fun createItemViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
      val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_location_list, parent, false)

      return LocationViewHolder(view)
   }

   override fun bindItem(holder: LocationViewHolder, position: Int) = holder.bind(getItem(position))

   inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

      private var modelId: String? = null

      private val iconView: ImageView by itemView.bindView(R.id.item_location_icon)

      private val nameView: TextView by itemView.bindView(R.id.item_location_name)

      init {
         // The click listener is set once per holder and reads modelId only when tapped. A
         // recycled holder therefore reports the model bound to it last, and before the first bind
         // it passes null.
         itemView.setOnClickListener { listener(modelId) }
      }

      fun bind(model: LocationModel) {
         modelId = model.modelId
         iconView.setImageResource(model.iconResId)
         nameView.text = model.name
      }
   }
}
