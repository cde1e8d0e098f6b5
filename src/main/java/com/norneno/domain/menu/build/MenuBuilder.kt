/*
 * Turns flat lists of foods and categories into a MenuFood tree of root categories, each with
 * sorted subcategories and sorted foods. createMenu runs the steps in a fixed order. First it adds
 * or removes the special recommended, popular and favorites categories. It then groups foods by
 * category id, special ids included, and attaches them to published categories. Finally buildMenu
 * drops empty categories, links children to roots and sorts. The passed categories list and its
 * CategoryFood objects are changed in place, and the two comparators are the only state kept
 * between calls.
 */
package com.norneno.domain.menu.build

import android.util.SparseArray
import androidx.core.util.forEach
import app.core.data.comparators.CategoryComparator
import app.core.data.comparators.FoodComparator
import app.dialogs.CollectionUtils
import app.dialogs.SparseArrayUtils
import com.norneno.domain.helpers.StringResources
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.MenuFood
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Collections

class MenuBuilder {

    private val categoryComparator = CategoryComparator()
    private val foodComparator = FoodComparator()


    /** Строит меню из блюд */
    fun createMenu(
        foods: List<Food>,
        categories: MutableList<CategoryFood>,
        favorites: List<Int>?
    ): MenuFood {

        // Special categories must be in the list before attachFoods runs, or the foods grouped
        // under their ids would have no category to land on.
        addSpecialCategories(categories, favorites)
        val foodByCategories = groupFoodsByCategory(foods, favorites)

        attachFoods(categories, foodByCategories)
        return buildMenu(categories)
    }


    /**
     * Добавляет в список [categories] специальные категории:<br></br>
     * - рекомендуемые - если такой категории ещё нет<br></br>
     * - популярные - если такой категории ещё нет<br></br>
     * - избранное - если список избранных блюд не пуст, иначе удаляет ее
     */
    private fun addSpecialCategories(categories: MutableList<CategoryFood>, favorites: List<Int>?) {

        // рекомендуемые - если такой категории ещё нет
        val nameOfRecommended = StringResources.getString(R.string.menu_category_recommended)
        // Matching is by displayed name, so any existing category with that name, whatever its id,
        // stops the special one from being added.
        categories.find { it.name == nameOfRecommended } ?: categories.add(
            CategoryFood(
                SpecialCategoryIds.recommendedId(),
                -1,
                0,
                nameOfRecommended,
                null,
                null,
                true,
                true)
        )

        // популярные - если такой категории ещё нет
        val nameOfPopular = StringResources.getString(R.string.menu_category_popular)
        categories.find { it.name == nameOfPopular } ?: categories.add(
            CategoryFood(
                SpecialCategoryIds.popularId(),
                -2,
                0,
                nameOfPopular,
                null,
                null,
                true,
                true
            )
        )

        // Избранное - если список избранных блюд не пуст, иначе удаляет категорию
        val nameOfFavorites = StringResources.getString(R.string.menu_category_favorites)
        val favoritesCategory = categories.find { it.name == nameOfFavorites }
        // Three cases: a missing category with non-empty favorites is added, a present one with
        // null or empty favorites is removed, and a present one with non-empty favorites is kept
        // as it is.
        if (favoritesCategory == null && !favorites.isNullOrEmpty()) {
            categories.add(CategoryFood(
                SpecialCategoryIds.favoritesId(),
                -3,
                0,
                nameOfFavorites,
                null,
                null,
                true,
                true
            ))

        } else if (favorites.isNullOrEmpty() && favoritesCategory != null) {
            categories.remove(favoritesCategory)
        }
    }


    /** Строит дерево меню  */
    private fun buildMenu(categories: MutableList<CategoryFood>): MenuFood {

        // Создание индексированных списков категорий
        val indexRootCategories = indexRootCategories(categories)
        // This call also removes every child category with no foods from categories, so both
        // branches below see the list without them.
        val groupedSubCategories = groupSubCategoriesByParent(categories)

        // Категории не содержат дочерних категорий
        // Остаются только корневые в которых есть блюда
        if (SparseArrayUtils.isEmpty(groupedSubCategories)) {

            // Удалить все пустые
            removeEmptyCategories(categories)
            // With no child categories the list stays flat: every category with no foods is
            // removed and the rest is sorted.
            sortCategories(categories)

            return MenuFood(categories)
        }

        // Привязать подкатегории к корневым категориям
        val indexesRemoveRoot = ArrayList<Int>()

        // Inside forEach, return@forEach skips to the next root, like continue in a loop.
        indexRootCategories.forEach { rootId, root ->

            val subCategories = groupedSubCategories.get(root.id)

            removeEmptyCategories(subCategories)

            // subCategories is null for a root with no children; such a root stays when it has its
            // own foods, and its subCategories becomes null.
            val hasChildren = !CollectionUtils.isEmpty(subCategories)
            val hasFoods = !CollectionUtils.isEmpty(root.foods)

            // A root with neither children nor foods is dropped, for example a published root that
            // got no foods in attachFoods.
            if (!hasChildren && !hasFoods) {
                indexesRemoveRoot.add(rootId)
                return@forEach
            }

            sortCategories(subCategories)
            root.subCategories = subCategories
        }

        // Keys are collected first and removed after the loop, so the array is not changed while
        // forEach walks it.
        SparseArrayUtils.removeKeys(
            indexRootCategories, indexesRemoveRoot
        )

        // Список категорий меню
        val menuCategories = ArrayList<CategoryFood>()
        indexRootCategories.forEach { _, rootCategory ->
            menuCategories.add(rootCategory)
        }

        // SparseArray yields roots in ascending id order, so this sort sets the final menu order.
        sortCategories(menuCategories)
        return  MenuFood(menuCategories)
    }

    /**
     * Maps a category id to its published foods; one food can sit in up to four lists: its own
     * category, recommended, popular and favorites.
     */
    private fun groupFoodsByCategory(foods: List<Food>, favorites: List<Int>?): SparseArray<MutableList<Food>> {

        val foodsMap = SparseArray<MutableList<Food>>()

        for (food in foods) {

            // Unpublished foods are left out of every list, the special ones included.
            if (!food.isPublished) continue

            // Категория блюда
            val categoryId = food.categoryId
            val categoryFoods = foodsMap.get(categoryId) ?: ArrayList()
            categoryFoods.add(food)
            // Putting the list back matters only the first time, when it was just created; later
            // calls store the same list again.
            foodsMap.put(categoryId, categoryFoods)

            // Рекомендуемые блюда
            if (food.recommend) {
                val recommendedFoods = foodsMap.get(SpecialCategoryIds.recommendedId()) ?: ArrayList()
                recommendedFoods.add(food)
                foodsMap.put(SpecialCategoryIds.recommendedId(), recommendedFoods)
            }

            // Популярные блюда
            if (food.popularOrder > 0) {
                // Only a positive popularOrder counts, so 0 or a negative value keeps the food out
                // of popular.
                val popularFoods = foodsMap.get(SpecialCategoryIds.popularId()) ?: ArrayList()
                popularFoods.add(food)
                foodsMap.put(SpecialCategoryIds.popularId(), popularFoods)
            }

            // Избранные блюда
            if (favorites != null && favorites.contains(food.id)) {
                // A null favorites list adds nothing here; matching is by food id.
                val favoritesFoods = foodsMap.get(SpecialCategoryIds.favoritesId()) ?: ArrayList()
                favoritesFoods.add(food)
                foodsMap.put(SpecialCategoryIds.favoritesId(), favoritesFoods)
            }
        }
        return foodsMap
    }

    /**
     * Maps a parent id to its child categories, in list order. Children without foods are removed
     * through the iterator, so they also disappear from the caller's list.
     */
    private fun groupSubCategoriesByParent(categories: MutableList<CategoryFood>) : SparseArray<MutableList<CategoryFood>> {

        val subCategories = SparseArray<MutableList<CategoryFood>>()

        val iterator = categories.iterator()
        while (iterator.hasNext()) {

            val category = iterator.next()

            // Категория корневая
            if (category.isNotExistsParent) continue

            if (CollectionUtils.isEmpty(category.foods)) {
                iterator.remove()
                continue
            }

            val siblings = subCategories.get(category.parentId) ?: ArrayList()
            siblings.add(category)

            subCategories.put(category.parentId, siblings)
        }
        return subCategories
    }

    /**
     * Keeps only published categories without a parent, keyed by id; a later category with the
     * same id replaces an earlier one.
     */
    private fun indexRootCategories(categories: List<CategoryFood>) : SparseArray<CategoryFood> {

        val rootCategories = SparseArray<CategoryFood>()
        val filteredRootCategories = ArrayList<CategoryFood>()

        for (rootCategory in categories) {

            if (rootCategory.isNotExistsParent &&
                rootCategory.published) {
                filteredRootCategories.add(rootCategory)
            }
        }
        for (rootCategory in filteredRootCategories) {
            rootCategories.put(rootCategory.id, rootCategory)
        }
        return rootCategories
    }

    /**
     * A null list is allowed and left alone, which covers roots without children.
     */
    private fun removeEmptyCategories(categories: MutableList<CategoryFood>?) {

        if (categories == null) return

        val iterator = categories.iterator()
        while (iterator.hasNext()) {

            val category = iterator.next()

            if (CollectionUtils.isEmpty(category.foods)) {
                iterator.remove()
            }
        }
    }

    /**
     * Published categories with grouped foods get the sorted list from the map, the same object
     * the map holds; other categories keep whatever foods they already had.
     */
    private fun attachFoods(categories: List<CategoryFood>, foodByCategories: SparseArray<MutableList<Food>>) {

        for (category in categories) {

            if (!category.published) continue

            val foods = foodByCategories.get(category.id)
            // Also covers ids with no entry in the map, for which get returns null.
            if (!foods.isNullOrEmpty()) {

                sortFoods(foods)
                category.foods = foods
            }
        }
    }

    /**
     * Null means there are no children, so there is nothing to sort.
     */
    private fun sortCategories(categories: MutableList<CategoryFood>?) {
        if (categories != null) {
            Collections.sort(categories, categoryComparator)
        }
    }

    private fun sortFoods(foods: MutableList<Food>) {
        Collections.sort(foods, foodComparator)
    }
}
