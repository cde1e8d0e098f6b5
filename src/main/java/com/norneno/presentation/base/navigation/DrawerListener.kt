package com.norneno.presentation.base.navigation

// The activity that holds the side menu and the screens' shared progress
interface DrawerListener {
    fun hideProgress()
}
