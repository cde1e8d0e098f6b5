/*
 * Lists addresses in a RecyclerView, one row per address showing an icon for its type and its
 * name. Each row has three click targets: the whole row, edit and delete. Each one reports the
 * row's position to a listener that the owner sets.
 */
package ui.address.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.bindView
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.address.AddressType
import com.norneno.uikit.recyclerlist.RecyclerListAdapter
import ru.NorneNo.KemerovoHoshiboshi.R

class AddressAdapter(items: List<Address>) : RecyclerListAdapter<Address, AddressAdapter.AddressViewHolder>(items) {

    /**
     * Listeners receive the adapter position, not the Address, so the owner must look the item up;
     * a null listener ignores the click.
     */
    var containerClickListener: ((position: Int) -> Unit)? = null
    var editClickListener: ((position: Int) -> Unit)? = null
    var deleteClickListener: ((position: Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_address, parent, false)
        return AddressViewHolder(view)
    }

    override fun onBindItem(holder: AddressViewHolder?, position: Int) {
        holder?.bind(getItem(position))
    }

    inner class AddressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: View by itemView.bindView(R.id.item_address_container)
        private val icon: ImageView by itemView.bindView(R.id.item_address_icon)
        private val name: TextView by itemView.bindView(R.id.item_address_name)
        private val edit: View by itemView.bindView(R.id.item_address_edit)
        private val delete: View by itemView.bindView(R.id.item_address_delete)

        init {
            // The listeners and adapterPosition are read when the click happens. A listener set
            // after holders are created still works. The position can be RecyclerView.NO_POSITION
            // (-1) for a row being removed.
            container.setOnClickListener { containerClickListener?.invoke(adapterPosition) }
            edit.setOnClickListener { editClickListener?.invoke(adapterPosition) }
            delete.setOnClickListener { deleteClickListener?.invoke(adapterPosition) }
        }

        fun bind(address: Address) {
            // An address with a null type falls back to the home icon.
            val iconRes = address.type?.iconRes ?: AddressType.HOME.iconRes
            icon.setImageResource(iconRes)
            name.text = address.name
        }
    }
}
