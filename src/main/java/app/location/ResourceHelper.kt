/*
 * Gives the style resource of the theme ThemeStore has saved.
 */
package app.location

import androidx.annotation.StyleRes

object ResourceHelper {

    @StyleRes
    fun appTheme(): Int = ThemeStore.currentTheme().style
}
