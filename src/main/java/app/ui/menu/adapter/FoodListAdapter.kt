/*
 * Shows a flat list of foods handed in at construction. Each one is drawn by a FoodItemView with
 * the shared listener, the basket and a favorite flag looked up in the repository on every bind.
 * Unlike the food rows of the category adapter, it sets no FoodItemView mode.
 */
package app.ui.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norneno.data.dto.foods.Food
import com.norneno.domain.Basket
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.feature.menu.view.FoodItemView

import ru.NorneNo.KemerovoHoshiboshi.R

class FoodListAdapter(
		val listener: FoodItemView.Listener,
		items: List<Food>,
		val favoriteRepository: FavoriteRepository,
		val basket: Basket
) : com.norneno.uikit.recyclerlist.RecyclerListAdapter<Food, FoodListAdapter.FoodViewHolder>(listData = items) {

	override fun onBindItem(foodViewHolder: FoodViewHolder?, position: Int) {
		// A null holder is skipped; otherwise the item at the same position is bound.
		foodViewHolder?.bind(getItem(position))
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return FoodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false))
	}

	inner class FoodViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val foodView: FoodItemView = itemView as FoodItemView

		fun bind(item: Food) {
			foodView.setFood(item, listener, favoriteRepository.isFavorite(item.id), basket)
		}
	}
}
