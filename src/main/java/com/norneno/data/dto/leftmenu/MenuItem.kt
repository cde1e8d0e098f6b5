package com.norneno.data.dto.leftmenu

import androidx.annotation.DrawableRes

// A row of the side menu: the screen it opens, its title and icon
open class MenuItem(val id: MenuTypeItem, val name: String, @DrawableRes val icon: Int) {
    var bold = false
}

// The basket's row, with the count of its foods
class LeftMenuBasketItem(name: String, @DrawableRes icon: Int) : MenuItem(MenuTypeItem.BASKET, name, icon) {
    var count = 0
}
