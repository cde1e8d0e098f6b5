package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.locations.ui.ChooseLocationFragment
import app.vacancies.ui.NewCandidateFragment
import app.vacancies.ui.VacancyDetailsFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem

// The screens that are opened over the menu's screens
object ProductNavigator {

    // The location choice, back to the menu once a location is saved
    fun createItem(): Fragment = ChooseLocationFragment.newInstance(MenuTypeItem.MENU)

    fun vacancyDetails(id: String): Fragment = VacancyDetailsFragment.newInstance(id)

    // The application form for the vacancy
    fun screenFor(vacancyId: String): Fragment = NewCandidateFragment.newInstance(vacancyId)
}
