/*
 * Builds the side menu's item list from regional settings, the signed-in client, the chosen
 * district and whether the device can place calls. One method adds items in a fixed order,
 * skipping each one by its flag, and picks normal or bold icon variants from
 * SettingsProvider.isBoldIconsTitles. With additional set, a header item comes first and the
 * profile, location, main menu, sales and basket entries are left out. The remaining entries
 * follow in the same order in both modes. When bold icons are on, every item is flagged bold
 * before the list is returned.
 */
package com.norneno.domain.helpers

import android.content.Context
import app.location.LocationStore
import app.location.SessionHolder
import app.location.SettingsProvider
import app.dialogs.deviceCanCall
import app.dialogs.getMainTitle
import app.dialogs.getMenuIcon
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.InfoOptions
import ru.NorneNo.KemerovoHoshiboshi.R

class LeftMenuBuilder(private val context: Context) {

    /**
     * Returns a new list on each call; items appear in the order they are added below.
     */
    fun buildMenuItems(additional: Boolean): MutableList<MenuItem> {

        val settings = SettingsProvider.getRegionalSettings()

        val options: InfoOptions? = settings?.info?.options

        val isBoldIconsEnabled = SettingsProvider.isBoldIconsTitles

        val res = mutableListOf<MenuItem>()

        // The header has an empty name and icon 0, so it carries no label or drawable of its own.
        if (additional) {
            res.add(
                MenuItem(
                    id = MenuTypeItem.HEADER,
                    name = "",
                    icon = 0
                )
            )
        }

        val authClient = SessionHolder.getClient()

        // If there is no client, or its name is null, the generic profile title is used.
        val profileName = authClient?.name ?: StringResources.getString(R.string.side_profile)
        val profileIcon = if (isBoldIconsEnabled) R.drawable.side_profile_bold else R.drawable.side_profile

        val menuProfile = MenuItem(
            id = MenuTypeItem.PROFILE,
            name = profileName,
            icon = profileIcon
        )

        if (!additional) {
            res.add(menuProfile)
        }

        if (!additional) {
            // Shows the chosen district's name, or the generic location title when no district is
            // set.
            val name = LocationStore.getDistrict()?.name ?: StringResources.getString(R.string.title_location)
            val icon = if (isBoldIconsEnabled) R.drawable.side_geolocation_bold else R.drawable.side_geolocation
            res.add(MenuItem(MenuTypeItem.LOCATION, name, icon))
        }

        if (!additional) {

            // Title and icon come from the activity field, so this entry's label follows the
            // configured activity field.
            val menuLabel = StringResources.getString(SettingsProvider.activityField.getMainTitle())
            val menuIcon = SettingsProvider.activityField.getMenuIcon(isBoldIconsEnabled)

            val menuItem = MenuItem(
                id = MenuTypeItem.MENU,
                name = menuLabel,
                icon = menuIcon
            )

            res.add(menuItem)
        }

        // Sales are left out in both modes whenever settings hide them.
        if (!SettingsProvider.isSalesHidden()) {

            if (!additional) {

                val saleLabel = StringResources.getString(R.string.title_sales)
                val saleIcon = if (isBoldIconsEnabled) R.drawable.side_sale_bold else R.drawable.side_sale

                val saleItem = MenuItem(
                    id = MenuTypeItem.SALE,
                    name = saleLabel,
                    icon = saleIcon
                )

                res.add(saleItem)
            }
        }

        if (!additional) {

            val basketLabel = StringResources.getString(R.string.title_basket)
            val basketIcon = if (isBoldIconsEnabled) R.drawable.side_cart_bold else R.drawable.side_cart

            // Built as LeftMenuBasketItem, which must be a MenuItem subtype since it goes into the
            // same list; no id is passed here.
            val basketItem = LeftMenuBasketItem(
                name = basketLabel,
                icon = basketIcon
            )

            res.add(basketItem)
        }

        // Always shown in the full menu, but in the additional menu only when sales are not
        // hidden. Example: additional true with sales hidden gives no history entry.
        if (!additional || (additional && !SettingsProvider.isSalesHidden())) {

            val orderHistoryLabel = StringResources.getString(R.string.title_order_history)
            val orderHistoryIcon = if (isBoldIconsEnabled) R.drawable.side_history_bold else R.drawable.side_history

            val menuItemHistory = MenuItem(
                id = MenuTypeItem.ORDER_HISTORY,
                name = orderHistoryLabel,
                icon = orderHistoryIcon
            )

            res.add(menuItemHistory)
        }


        // A null options object counts as off, the same as an explicit false; vacancies below
        // follow the same rule.
        if (options?.isSupportFeedback == true) {

            val reviewsLabel = StringResources.getString(R.string.title_reviews)
            val reviewsIcon = if (isBoldIconsEnabled) R.drawable.side_feedback_bold else R.drawable.side_feedback
            val menuItemReview = MenuItem(
                id = MenuTypeItem.REVIEWS,
                name = reviewsLabel,
                icon = reviewsIcon
            )

            res.add(menuItemReview)
        }

        // The chat entry appears only when the regional chat name is exactly "jivosite"; null
        // settings or a null chat give false.
        val isJivosite = settings?.chat?.name == "jivosite"

        if (isJivosite) {

            val chatLabel = StringResources.getString(R.string.support_chat)
            val chatIcon = if (isBoldIconsEnabled) R.drawable.side_chat_bold else R.drawable.side_chat

            val chatMenuItem = MenuItem(
                id = MenuTypeItem.CHAT,
                name = chatLabel,
                icon = chatIcon
            )

            res.add(chatMenuItem)
        }

        val notifyMenuLabel = StringResources.getString(R.string.title_notifications)
        val notifyIcon = if (isBoldIconsEnabled) R.drawable.side_notification_bold else R.drawable.side_notification

        val notifyMenuItem = MenuItem(
            id = MenuTypeItem.NOTIFICATION,
            name = notifyMenuLabel,
            icon = notifyIcon
        )

        res.add(notifyMenuItem)

        val aboutMenuLabel = StringResources.getString(R.string.title_about)
        val aboutIcon = if (isBoldIconsEnabled) R.drawable.side_about_bold else R.drawable.side_about

        val aboutItem = MenuItem(
            id = MenuTypeItem.ABOUT,
            name = aboutMenuLabel,
            icon = aboutIcon
        )

        res.add(aboutItem)

        if (options?.vacanciesEnabled == true) {

            val vacanciesLabel = StringResources.getString(R.string.vacancies)
            val vacanciesIcon = if (isBoldIconsEnabled) R.drawable.side_vacancies_bold else R.drawable.side_vacancies

            val vacanciesItem = MenuItem(
                id = MenuTypeItem.VACANCIES,
                name = vacanciesLabel,
                icon = vacanciesIcon
            )

            res.add(vacanciesItem)
        }

        // Needs both a non-empty district phone and a device able to place calls; having no
        // district counts as an empty phone.
        if (!LocationStore.getDistrict()?.phone.isNullOrEmpty() && context.deviceCanCall()) {

            val callLabel = StringResources.getString(R.string.title_call_us)
            val callIcon = if (isBoldIconsEnabled) R.drawable.side_call_bold else R.drawable.side_call

            val callMenuItem = MenuItem(
                id = MenuTypeItem.PHONE,
                name = callLabel,
                icon = callIcon
            )

            res.add(callMenuItem)
        }

        val appInfoLabel = StringResources.getString(R.string.about_app)
        val appInfoIcon = if (isBoldIconsEnabled) R.drawable.side_app_about_bold else R.drawable.side_app_about

        val appInfoItem = MenuItem(
            id = MenuTypeItem.ABOUT_APP,
            name = appInfoLabel,
            icon = appInfoIcon
        )

        res.add(appInfoItem)

        // Runs after the list is complete, so every item, the header included, is marked bold.
        if (isBoldIconsEnabled) {
            res.forEach { item ->
                item.bold = true
            }
        }

        return res
    }
}
