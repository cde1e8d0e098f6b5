package com.norneno.data.dto.settings

import androidx.annotation.StringRes
import ru.NorneNo.KemerovoHoshiboshi.R

// How the app's screens are reached: the side menu, or a bottom bar with the main items
enum class Template(@StringRes val hintRes: Int) {
    SIDE_MENU(R.string.developer_template_side_menu),
    MENU_BOTTOM(R.string.developer_template_bottom_menu)
}
