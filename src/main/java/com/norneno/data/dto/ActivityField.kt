package com.norneno.data.dto

// What the shop sells: it names the menu, its icons and the modifiers
enum class ActivityField { FOOD_AND_DRINK, FLOWERS, OTHER }
