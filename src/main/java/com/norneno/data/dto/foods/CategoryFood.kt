package com.norneno.data.dto.foods

import com.google.gson.annotations.SerializedName
import com.norneno.presentation.base.view.list.ExpandableGroup

// A category of the menu: a root one (parentId 0) holds its subcategories and foods (MenuBuilder)
class CategoryFood(
    override val id: Int = 0,
    val sort: Int = 0,
    @SerializedName("parent_id") val parentId: Int = 0,
    val name: String = "",
    var foods: List<Food>? = null,
    var subCategories: List<CategoryFood>? = null,
    val published: Boolean = true,
    private val custom: Boolean = false
) : ExpandableGroup<CategoryFood, Food> {

    val isNotExistsParent: Boolean get() = parentId <= 0

    // One of the app's own categories (recommended, popular, favourites)
    fun isCustom() = custom

    override fun subgroups() = subCategories

    override fun children() = foods
}

// The menu's root categories
class MenuFood(val categories: List<CategoryFood>)

// A mark of foods (vegetarian, spicy, ...): the menu shows the foods of the chosen one
class Label(val id: Int = 0, val name: String = "")
