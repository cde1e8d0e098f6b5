package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.location.LocationStore
import com.norneno.presentation.feature.main.activity.MainActivity

// The one router: opens a screen over the current one, and leaves it
object Router {

    // clearHistory: the screen replaces all the screens instead
    fun navigate(screen: Fragment, clearHistory: Boolean = false) {
        MainActivity.current()?.showScreen(screen, !clearHistory)
    }

    fun back() {
        MainActivity.current()?.closeScreen()
    }

    // Leaves the screen: back from an added one; a menu item's screen gives way to the menu (a location is saved)
    fun exit() {
        val activity = MainActivity.current()
        if (activity == null || activity.supportFragmentManager.backStackEntryCount > 0 || !LocationStore.isConfigured()) back()
        else activity.openMainScreen()
    }
}
