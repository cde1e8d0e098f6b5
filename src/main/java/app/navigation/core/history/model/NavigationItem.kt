package app.navigation.core.history.model

// A screen of MainActivity's history: a menu item's screen, or one added over it
class NavigationItem(val itemType: ItemType) {

    enum class ItemType { MENU, ADD }
}

class NavigationHistory {
    val items = mutableListOf<NavigationItem>()
}
