package app.location

import com.norneno.data.dto.settings.RegionalSettings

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
}
