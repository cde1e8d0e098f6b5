package app.location

import com.norneno.data.dto.ActivityField
import com.norneno.data.dto.settings.RegionalSettings

// The app's configuration for the saved location: the regional settings the server sent for it
object AppConfig {

    // A location was saved and its settings came
    val isConfigured: Boolean
        get() = LocationStore.isConfigured() && SettingsProvider.getRegionalSettings() != null

    /**
     * Only the settings are cleared, so isConfigured stays false until they come again.
     */
    fun reset() {
        SettingsProvider.setRegionalSettings(null)
    }

    fun getRegionalSettings(): RegionalSettings? = SettingsProvider.getRegionalSettings()

    /**
     * Null without settings or a theme, which makes getTextColor and fontFamily null too.
     */
    fun themeSettings(): RegionalSettings.ThemeSettings? = SettingsProvider.getRegionalSettings()?.themeSettings

    fun getTextColor(): String? = themeSettings()?.textColor

    val fontFamily: String?
        get() = themeSettings()?.fontFamily

    // What the shop sells (its titles follow it)
    val activityField: ActivityField
        get() = SettingsProvider.activityField
}
