/*
 * Saves the theme under "theme". currentTheme falls back to LIGHT when nothing, or an unknown
 * name, is saved.
 */
package app.location

import androidx.annotation.StyleRes
import ru.NorneNo.KemerovoHoshiboshi.R

// The app's colour theme, chosen in the developer settings
object ThemeStore : PrefsStore() {

    enum class Theme(val key: String, @StyleRes val style: Int) {
        LIGHT("light", R.style.AppTheme),
        DARK("dark", R.style.AppTheme_Dark)
    }

    override fun getPrefName(): String = "theme_pref"

    fun currentTheme(): Theme = Theme.values().firstOrNull { it.name == getString("theme", null) } ?: Theme.LIGHT

    /**
     * name must be a constant's name, e.g. "DARK", not its key "dark", for currentTheme to find
     * it.
     */
    fun setTheme(name: String) = saveValue("theme", name)

    fun reset() = clear()
}
