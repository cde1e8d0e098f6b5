package app.core.data.comparators

import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food

// The menu's order of categories: by their sort (the app's own first), then name
class CategoryComparator : Comparator<CategoryFood> {
    override fun compare(a: CategoryFood, b: CategoryFood) = compareValuesBy(a, b, { it.sort }, { it.name })
}

// The order of a category's foods: the popular first by their order, then by name
class FoodComparator : Comparator<Food> {
    override fun compare(a: Food, b: Food) =
        compareValuesBy(a, b, { if (it.popularOrder > 0) it.popularOrder else Int.MAX_VALUE }, { it.name })
}
