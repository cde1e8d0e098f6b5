/*
 * Builds the app-wide objects once when App starts and hands them to screens through the inject
 * overloads. Each screen-specific overload first calls the BaseActivity or BaseFragment overload
 * through a cast, then sets that screen's own fields. The cast matters because Kotlin picks
 * overloads by static type, so without it the call would recurse into itself.
 */
package com.norneno.domain.di.component

import app.base.BaseActivity
import app.base.fragment.BaseFragment
import app.dialog.retry.ProcessOrderFragment
import app.location.SessionHolder
import app.feature.about.AboutFragment
import app.locations.ui.ChooseLocationFragment
import app.locations.ui.LocationListFragment
import app.main.BranchManager
import app.menu.fragment.MenuFragment
import app.storage.cache.CacheHolder
import app.vacancies.ui.VacanciesFragment
import app.vacancies.ui.VacancyDetailsFragment
import com.norneno.data.ws.services.LocationService
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.commands.AboutCommand
import com.norneno.domain.controller.DefaultNorneNoController
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.errorhandling.ErrorHandler
import com.norneno.domain.errors.ErrorTracker
import com.norneno.domain.errors.storage.PreferencesStorage
import com.norneno.domain.helpers.OrderManager
import com.norneno.domain.helpers.SpecialOfferManager
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.domain.repository.vacancy.VacancyRepository
import com.norneno.presentation.utils.SessionHelper

/**
 * The app's objects, made once here by hand; its inject(...) overloads set each screen's fields.
 */
class AppComponent(val application: App) {

    val cacheHolder = CacheHolder()
    val sessionHelper = SessionHelper()
    /**
     * Every controller made here shares this one cache, so a refresh on one screen drops the
     * entries for all screens.
     */
    private val responseCache = cacheHolder.responses
    /**
     * Every controller's failures are recorded through this one tracker into the errors_pref
     * preferences.
     */
    private val errorTracker = ErrorTracker(PreferencesStorage(application))
    /**
     * One basket for the whole app: MainActivity, every fragment, SpecialOfferManager,
     * OrderManager and ErrorHandler all get this instance.
     */
    val basket = Basket()
    private val favoriteRepository = FavoriteRepository()
    /**
     * Built once, so each MenuFragment gets the same instance.
     */
    private val specialOfferManager = SpecialOfferManager(basket)

    // Each screen gets its own controller (stopping one screen stops only its requests); all share the cache
    // and send the signed-in client's session
    private fun controller(): NorneNoController =
        DefaultNorneNoController(application, responseCache, errorTracker, { ErrorHandler().handleError(it) }, SessionHolder::getSession)

    fun inject(activity: BaseActivity) {
        activity.norneNoController = controller()
    }

    fun inject(activity: MainActivity) {
        inject(activity as BaseActivity)
        activity.basket = basket
    }

    fun inject(fragment: BaseFragment) {
        fragment.norneNoController = controller()
        fragment.basket = basket
    }

    fun inject(fragment: ChooseLocationFragment) {
        inject(fragment as BaseFragment)
        fragment.locationService = LocationService()
    }

    fun inject(fragment: LocationListFragment) {
        inject(fragment as BaseFragment)
        // The factory itself is passed instead of a controller, so any controller BranchManager
        // makes through it is separate from the fragment's own.
        fragment.branchManager = BranchManager(::controller)
    }

    fun inject(fragment: MenuFragment) {
        inject(fragment as BaseFragment)
        fragment.favoriteRepository = favoriteRepository
        fragment.specialOfferManager = specialOfferManager
        fragment.branchManager = BranchManager(::controller)
    }

    fun inject(fragment: AboutFragment) {
        inject(fragment as BaseFragment)
        fragment.aboutCommand = AboutCommand()
    }

    fun inject(fragment: VacanciesFragment) {
        inject(fragment as BaseFragment)
        // The repository gets its own controller, apart from the fragment's, so the fragment's
        // stop() does not drop the repository's callbacks.
        fragment.vacancyRepository = VacancyRepository(controller())
    }

    fun inject(fragment: VacancyDetailsFragment) {
        inject(fragment as BaseFragment)
        fragment.vacancyRepository = VacancyRepository(controller())
    }

    fun inject(fragment: ProcessOrderFragment) {
        inject(fragment as BaseFragment)
        // A new OrderManager is made on each inject, built on the shared basket.
        fragment.orderManager = OrderManager(basket)
    }

    fun inject(errorHandler: ErrorHandler) {
        errorHandler.basket = basket
    }
}
