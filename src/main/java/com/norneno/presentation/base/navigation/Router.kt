package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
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

    fun exit() = back()
}
