package com.norneno.data.dto

// What the shop sells: its menu's titles and icons follow it
enum class ActivityField {
    /**
     * Adding a value breaks every exhaustive when over this enum until that when handles it.
     */
    FOOD_AND_DRINK, FLOWERS, OTHER
}
