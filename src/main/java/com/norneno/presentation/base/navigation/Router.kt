package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import com.norneno.presentation.feature.main.activity.MainActivity

// The one router: opens a screen over the current one, and leaves it
object Router {

    fun navigate(screen: Fragment, addToHistory: Boolean = true) {
        MainActivity.current()?.showScreen(screen, addToHistory)
    }

    fun back() {
        MainActivity.current()?.closeScreen()
    }

    fun exit() = back()
}
