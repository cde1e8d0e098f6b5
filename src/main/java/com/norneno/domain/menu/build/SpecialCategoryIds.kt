package com.norneno.domain.menu.build

// The ids of the menu's own categories, apart from the server's
object SpecialCategoryIds {
    fun recommendedId() = -1001
    fun popularId() = -1002
    fun favoritesId() = -1003
}
