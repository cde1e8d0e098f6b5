package app.location

import com.norneno.data.dto.settings.RegionalSettings

// The regional settings the server sent last
object DatabasePreferences {

    fun getSettings(): RegionalSettings? = SettingsProvider.regionalSettings
}
