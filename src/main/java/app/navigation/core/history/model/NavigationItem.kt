package app.navigation.core.history.model

import com.norneno.data.dto.leftmenu.MenuTypeItem

// A screen of MainActivity's history: a menu item's screen, or one added over it
class NavigationItem(val itemType: ItemType, val menuItem: MenuTypeItem? = null) {

    enum class ItemType { MENU, ADD }
}

class NavigationHistory {
    val items = mutableListOf<NavigationItem>()
}
