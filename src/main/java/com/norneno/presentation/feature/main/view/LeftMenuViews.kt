package com.norneno.presentation.feature.main.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.dialogs.setTextAppearanceCompat
import app.location.SessionHolder
import app.location.SettingsProvider
import app.dialogs.ColorAttrResolver
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import ru.NorneNo.KemerovoHoshiboshi.R

// A row of the side menu: its icon, title and, for the basket, the count of foods
class LeftMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun setMenuItem(item: MenuItem) {
        findViewById<ImageView>(R.id.leftMenuIcon).setImageResource(item.icon)
        val title = findViewById<TextView>(R.id.leftMenuTitle)
        val count = (item as? LeftMenuBasketItem)?.count ?: 0
        title.text = if (count > 0) "${item.name} ($count)" else item.name
        title.setTextAppearanceCompat(if (item.bold) R.style.LeftMenuTextBold else R.style.LeftMenuText)
        // the developer settings' colour of the side menu's icons and titles
        SettingsProvider.iconsColor?.let {
            val color = ColorAttrResolver.resolveColor(it, context, R.attr.colorMainText)
            title.setTextColor(color)
            findViewById<ImageView>(R.id.leftMenuIcon).setColorFilter(color)
        }
    }
}

// The side menu's header: the app and the signed-in client
class LeftMenuHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    fun update() {
        findViewById<TextView>(R.id.leftMenuHeaderName).text = SessionHolder.getClient()?.name.orEmpty()
        findViewById<TextView>(R.id.leftMenuHeaderTitle).text = context.getString(R.string.app_name)
    }
}
