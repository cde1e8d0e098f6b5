package com.norneno.data.dto.leftmenu

// The app's screens that its menus open
enum class MenuTypeItem {
    HEADER, PROFILE, LOCATION, MENU, SALE, BASKET, ORDER_HISTORY, REVIEWS, CHAT, NOTIFICATION, ABOUT, VACANCIES,
    PHONE, ABOUT_APP, VERSION
}
