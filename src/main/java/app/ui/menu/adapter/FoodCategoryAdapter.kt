/*
 * Shows the food menu as a grouped list built on the shared ListAdapter: categories form group and
 * subgroup rows, and foods form child rows. Group and subgroup rows use the same category layout
 * and differ only in holder class and bind arguments. Each food row is drawn by a FoodItemView in
 * menu mode and is given the shared listener, the basket and a favorite flag read from the
 * repository at bind time. refreshFoodItem lets callers redraw one food after its state changes
 * without rebinding the list.
 */
package app.ui.menu.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.domain.Basket
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.base.view.list.ListAdapter
import com.norneno.presentation.base.view.list.position.PositionType
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.category.CategoryGroupViewHolder
import com.norneno.presentation.feature.menu.view.category.CategorySubgroupViewHolder
import com.norneno.presentation.feature.menu.view.category.CategoryViewHolder

import ru.NorneNo.KemerovoHoshiboshi.R

class FoodCategoryAdapter(
	val listener: FoodItemView.Listener,
	val favoriteRepository: FavoriteRepository,
	val basket: Basket
) : ListAdapter<Food, CategoryFood, CategoryFood, CategoryViewHolder, CategoryViewHolder>() {

	override fun onBindSubgroupViewHolder(holder: CategoryViewHolder, position: Int, food: CategoryFood?, positionType: PositionType) {
		food?.apply {
			holder.bind(this, positionType)
		}
	}

	override fun onCreateGroupViewHolder(parent: ViewGroup, type: Int): CategoryGroupViewHolder {
		return CategoryGroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false))
	}

	override fun onCreateSubgroupViewHolder(parent: ViewGroup, type: Int): CategorySubgroupViewHolder {
		return CategorySubgroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_category_menu, parent, false))
	}

	fun refreshFoodItem(food: Food): Boolean {
		// A negative position means the food is not in the list. A food whose row is not laid out,
		// or whose holder is not a FoodViewHolder, also gives false, so true means a visible row
		// was refreshed.
		val position = findPosition(food)
		if (position < 0) {
			return false
		}
		val viewHolder = getRecyclerView()?.findViewHolderForAdapterPosition(position) as? FoodViewHolder
		viewHolder?.apply {
			(itemView as FoodItemView).refresh()
			return true
		}
		return false
	}

	override fun onCreateChildViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
		return FoodViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_child, parent, false))
	}

	override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int, food: Food?, positionType: PositionType) {
		food?.apply {
			(holder as FoodViewHolder).bind(this)
		}
	}

	override fun onBindGroupViewHolder(holder: CategoryViewHolder, position: Int, food: CategoryFood?, positionType: PositionType) {
		food?.apply {
			// The last flag is true only for the adapter's final row; with 5 items, that is
			// position 4.
			holder.bind(this, positionType, position == itemCount - 1)
		}
	}

	inner class FoodViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

		private val foodView: FoodItemView = itemView as FoodItemView

		init {
			// The mode is set once per holder, since bind only swaps the food.
			foodView.setMode(FoodItemView.Mode.MENU)
		}

		fun bind(item: Food) {
			foodView.setFood(item, listener, favoriteRepository.isFavorite(item.id), basket)
		}
	}
}
