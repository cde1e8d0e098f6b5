/*
 * Lists labels and keeps at most one of them selected, by index. Each LabelItemView reports its
 * clicks to selectLabel, which turns the click into a new selected index and then passes the label
 * on to the optional listener.
 */
package app.ui.menu.adapter

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norneno.data.dto.foods.Label
import com.norneno.presentation.feature.menu.view.LabelItemView

import ru.NorneNo.KemerovoHoshiboshi.R

class LabelAdapter @JvmOverloads constructor(private val listener: ((Label?) -> Unit)? = null)
	: RecyclerView.Adapter<LabelAdapter.LabelViewHolder>() {

	private var selectedPosition = -1
	val labels: MutableList<Label> = mutableListOf()

	private fun selectLabel(label: Label?) {

		// A null label, or one that indexOf does not find, sets -1 and so clears the selection;
		// among equal duplicates the first is selected.
		updateSelection(
				if (label == null)
					-1
				else
					labels.indexOf(label)
		)

		listener?.invoke(label)
	}

	private fun updateSelection(position: Int) {
		val prevSelectedPosition = selectedPosition
		selectedPosition = position
		notifyItemChanged(prevSelectedPosition)
		notifyItemChanged(selectedPosition)
	}

	fun clearSelection() {
		updateSelection(-1)
	}

	fun setLabels(labels: List<Label>?) {
		// A null list leaves the current labels and the selection index as they are.
		if (labels != null) {
			this.labels.clear()
			this.labels.addAll(labels)
			notifyDataSetChanged()
		}
	}

	override fun onBindViewHolder(holder: LabelViewHolder, position: Int) {
		holder.bind(labels[position], position == selectedPosition)
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LabelViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_label, parent, false) as LabelItemView
		// Without a listener no click handler is attached, so clicks never change the selection.
		if (listener != null) {
			view.setLabelListener { label -> selectLabel(label) }
		}

		return LabelViewHolder(view)
	}

	override fun getItemCount(): Int {
		return labels.size
	}

	inner class LabelViewHolder(private val labelItemView: LabelItemView) : RecyclerView.ViewHolder(labelItemView) {

		fun bind(item: Label, isSelected: Boolean) {
			labelItemView.setLabel(item)
			labelItemView.isSelected = isSelected
		}
	}
}
