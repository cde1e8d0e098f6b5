package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.bonus.screen.BonusFragment
import auth.fragment.AuthCodeFragment
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import app.locations.ui.ChooseLocationFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem

// The screens that are opened over the menu's screens
object ProductNavigator {

    // The location choice, back to the menu once a location is saved
    fun createItem(): Fragment = ChooseLocationFragment.newInstance(MenuTypeItem.MENU)

    // The login's code screen: the sign-up fields the server asks for, or the code sent
    fun authCode(auth: AuthDto, fieldError: FieldError?, state: AuthState, type: AuthType): Fragment =
        AuthCodeFragment.newInstance(auth, fieldError, state, type)

    // The client's bonus history, from the profile
    fun bonuses(): Fragment = BonusFragment.newInstance()
}
