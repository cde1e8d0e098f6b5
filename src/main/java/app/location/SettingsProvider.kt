package app.location

import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.settings.Template

/**
 * The app's settings: the user's and developer's choices kept in preferences, and the regional
 * settings the server sends.
 */
object SettingsProvider : PrefsStore() {

    override fun getPrefName(): String = "settings_pref"

    // The developer settings' test-server switch: requests go to testServerUrl instead of the zone's server
    var isTestServer: Boolean
        get() = getBoolean("test_server", false)
        set(value) = saveValue("test_server", value)

    var testServerUrl: String?
        get() = getString("test_server_url", null)
        set(value) = saveValue("test_server_url", value)

    // The regional settings of the last SettingsRequest
    fun getRegionalSettings(): RegionalSettings? = getValue("regional_settings", RegionalSettings::class.java)

    fun setRegionalSettings(settings: RegionalSettings?) = saveValue("regional_settings", serialize(settings))

    var activityField: ActivityField
        get() = ActivityField.valueOf(getString("activity_field", null) ?: ActivityField.FOOD_AND_DRINK.name)
        set(value) = saveValue("activity_field", value.name)

    var templateName: String?
        get() = getString("template", null)
        set(value) = saveValue("template", value)

    val template: Template
        get() = Template.values().firstOrNull { it.name == templateName } ?: Template.SIDE_MENU

    // The menu's toolbar opens the location choice instead of the side menu
    var isLocationEnabled: Boolean
        get() = getBoolean("location_enabled", false)
        set(value) = saveValue("location_enabled", value)

    // The saved location no longer matches the server's: the app starts over
    val isLocationOutdated: Boolean
        get() = !getBoolean("location_valid", true)

    fun setLocationValid(valid: Boolean) = saveValue("location_valid", valid)

    var isBoldIconsTitles: Boolean
        get() = getBoolean("bold_icons_titles", false)
        set(value) = saveValue("bold_icons_titles", value)

    // The special offers are shown as the menu's categories
    var isOffersMenu: Boolean
        get() = getBoolean("offers_menu", false)
        set(value) = saveValue("offers_menu", value)

    fun isSalesHidden(): Boolean = isOffersMenu

    // A shop whose app only shows its site: no dialogs
    var isTilda: Boolean
        get() = getBoolean("tilda", false)
        set(value) = saveValue("tilda", value)

    var isAboutFromShopClosed: Boolean
        get() = getBoolean("about_from_shop_closed", false)
        set(value) = saveValue("about_from_shop_closed", value)

    // The menu shows the branch's notice once
    fun isNoticeEnabled(): Boolean = getBoolean("notice_enabled", true)

    fun setNoticeEnabled(enabled: Boolean) = saveValue("notice_enabled", enabled)

    // A developer setting: the menu puts its first two foods in an empty basket
    fun isPreselectEnabled(): Boolean = getBoolean("preselect", false)

    // The product screen's hint on choosing modifiers, until the user hides it
    fun shouldShowModifierDescription(): Boolean = getBoolean("modifier_description", true)

    fun setShowModifierDescription(show: Boolean) = saveValue("modifier_description", show)
    // The about screen is to show its working days first (it was opened from the shop-closed dialog)
    val isAboutChanged: Boolean
        get() = isAboutFromShopClosed

    fun setAboutChanged(changed: Boolean) {
        isAboutFromShopClosed = changed
    }
    // The developer settings' colours, kept as the server gives them ("RRGGBB"); null: the theme's
    var accentColor: String?
        get() = getString("accent_color", null)
        set(value) = saveValue("accent_color", value?.removePrefix("#"))

    // The side menu's icons and titles, and its background
    var iconsColor: String?
        get() = getString("icons_color", null)
        set(value) = saveValue("icons_color", value?.removePrefix("#"))

    var backgroundColor: String?
        get() = getString("background_color", null)
        set(value) = saveValue("background_color", value?.removePrefix("#"))

    // The special offers show their titles
    var isOffersTitles: Boolean
        get() = getBoolean("offers_titles", false)
        set(value) = saveValue("offers_titles", value)

    var isBottomMenuBoldIconsTitles: Boolean
        get() = getBoolean("bottom_menu_bold", false)
        set(value) = saveValue("bottom_menu_bold", value)

    var isBottomMenuShowTitles: Boolean
        get() = getBoolean("bottom_menu_titles", true)
        set(value) = saveValue("bottom_menu_titles", value)

    // The developer settings changed what needs the app restarted
    var restartNeeded: Boolean
        get() = getBoolean("restart_needed", false)
        set(value) = saveValue("restart_needed", value)
}
