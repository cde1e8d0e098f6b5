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
    var isTestServer by boolean("test_server", false)

    var testServerUrl by string("test_server_url")

    // The regional settings of the last SettingsRequest, parsed again only when the saved JSON changed
    private var regionalSettingsJson: String? = null
    private var regionalSettings: RegionalSettings? = null

    fun getRegionalSettings(): RegionalSettings? {
        val json = getString("regional_settings", null)
        if (json != regionalSettingsJson) {
            regionalSettingsJson = json
            regionalSettings = getValue("regional_settings", RegionalSettings::class.java)
        }
        return regionalSettings
    }

    fun setRegionalSettings(settings: RegionalSettings?) = saveValue("regional_settings", serialize(settings))

    var activityField: ActivityField
        get() = ActivityField.valueOf(getString("activity_field", null) ?: ActivityField.FOOD_AND_DRINK.name)
        set(value) = saveValue("activity_field", value.name)

    var templateName by string("template")

    val template: Template
        get() = Template.values().firstOrNull { it.name == templateName } ?: Template.SIDE_MENU

    // The menu's toolbar opens the location choice instead of the side menu
    var isLocationEnabled by boolean("location_enabled", false)

    // The saved location no longer matches the server's: the app starts over
    val isLocationOutdated: Boolean
        get() = !getBoolean("location_valid", true)

    fun setLocationValid(valid: Boolean) = saveValue("location_valid", valid)

    var isBoldIconsTitles by boolean("bold_icons_titles", false)

    // The special offers are shown as the menu's categories
    var isOffersMenu by boolean("offers_menu", false)

    fun isSalesHidden(): Boolean = isOffersMenu

    // A shop whose app only shows its site: no dialogs
    var isTilda by boolean("tilda", false)

    var isAboutFromShopClosed by boolean("about_from_shop_closed", false)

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
    var accentColor by string("accent_color") { it?.removePrefix("#") }

    // The side menu's icons and titles, and its background
    var iconsColor by string("icons_color") { it?.removePrefix("#") }

    var backgroundColor by string("background_color") { it?.removePrefix("#") }

    // The special offers show their titles
    var isOffersTitles by boolean("offers_titles", false)

    var isBottomMenuBoldIconsTitles by boolean("bottom_menu_bold", false)

    var isBottomMenuShowTitles by boolean("bottom_menu_titles", true)

    // The developer settings changed what needs the app restarted
    var restartNeeded by boolean("restart_needed", false)
}
