/*
 * Hosts every screen in one container, with the side menu and an optional bottom bar built from
 * the same LeftMenuBuilder items. Menu taps, the launching intent and notification intents all go
 * through openMenuItem, which sends unconfigured users to location choice. From there showScreen
 * either replaces everything or stacks a screen on the back stack. showScreen and closeScreen keep
 * navigationHistory in step with the fragment back stack. Several callbacks end in updateMenu,
 * which rebuilds both menus from current settings and basket. A companion weak reference lets
 * other code reach the live activity.
 */
package com.norneno.presentation.feature.main.activity

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.history.fragment.OrderHistoryFragment
import app.menu.additional.AdditionalFragment
import app.menu.fragment.MenuFragment
import app.ui.developer.DeveloperSettingsFragment
import app.feature.sales.fragment.SalesFragment
import app.ui.leftmenu.LeftMenuAdapter
import com.norneno.data.dto.leftmenu.LeftMenuBasketItem
import app.vacancies.ui.VacanciesFragment
import app.dialogs.ColorAttrResolver
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.settings.Template
import com.norneno.domain.helpers.LeftMenuBuilder
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.base.BaseActivity
import app.feature.user.view.UserFragment
import app.location.SessionHolder
import auth.fragment.LoginFragment
import app.feature.about.AboutFragment
import app.feedback.fragment.FeedBackFragment
import app.client.ui.feature.notifications.fragment.NotificationsFragment
import app.dialog.retry.ProcessOrderFragment
import app.location.LocationStore
import app.location.SettingsProvider
import app.locations.ui.ChooseLocationFragment
import app.main.MenuBackHandler
import app.support.chat.SupportChatFragment
import app.navigation.core.history.model.NavigationHistory
import app.navigation.core.history.model.NavigationItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.SettingsResponse
import com.norneno.domain.Basket
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.SettingsRequest
import com.norneno.presentation.base.navigation.AdditionalPresenter
import com.norneno.presentation.base.navigation.DrawerListener
import ru.NorneNo.KemerovoHoshiboshi.R
import java.lang.ref.WeakReference

// The start: holds the screens, the side menu and the history of the screens opened over the menu's
class MainActivity : BaseActivity(), AdditionalPresenter, DrawerListener {

    /**
     * Mirrors the back stack: one MENU entry for a replacing screen, then one ADD entry per
     * stacked screen.
     */
    val navigationHistory = NavigationHistory()

    /**
     * Read by updateMenu and by the BASKET item, so it has to be set before onCreate reaches
     * updateMenu.
     */
    lateinit var basket: Basket

    /**
     * A getter rather than a stored field, so each use looks the view up in the current content
     * view.
     */
    private val drawer: DrawerLayout get() = findViewById(R.id.mainDrawer)

    private val leftMenuAdapter = LeftMenuAdapter().apply { listener = { openMenuItem(it) } }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<RecyclerView>(R.id.mainLeftMenu).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = leftMenuAdapter
        }
        // The menu is drawn at once from the settings already held; loadSettings redraws it when
        // fresh settings arrive.
        updateMenu()
        currentActivity = WeakReference(this)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackCall()
        })
        // Only a fresh start loads settings and opens a screen; after recreation the fragment
        // manager restores the screens that were shown.
        if (savedInstanceState == null) {
            loadSettings()
            openIntentItem(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openIntentItem(intent)
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume, so current() points at the activity in front.
        currentActivity = WeakReference(this)
    }

    // A notification opens its menu item; otherwise the menu
    private fun openIntentItem(intent: Intent?) {
        val pushItem = intent?.getSerializableExtra("EXTRA_TYPE_ITEM") as? MenuTypeItem
        // The MenuTypeItem extra counts only with the push action; any other intent, such as a
        // plain launch, opens the menu.
        openMenuItem(pushItem?.takeIf { intent.action == "PUSH_ACTION_OPEN" } ?: MenuTypeItem.MENU)
    }

    private fun loadSettings() {
        norneNoController.execute(SettingsRequest(), AsyncRequest<SettingsResponse>().apply {
            onSuccess { updateMenu() }
            // Failures are ignored, and the menu stays as built from the settings already held.
            onError { }
        })
    }

    private fun screenFor(item: MenuTypeItem): Fragment? = when (item) {
        MenuTypeItem.LOCATION -> ChooseLocationFragment.newInstance(MenuTypeItem.MENU)
        MenuTypeItem.MENU -> MenuFragment()
        MenuTypeItem.ORDER_HISTORY -> OrderHistoryFragment.create()
        MenuTypeItem.CHAT -> SupportChatFragment.newInstance()
        MenuTypeItem.PROFILE -> if (SessionHolder.getSession() == null) LoginFragment.create() else UserFragment.newInstance()
        MenuTypeItem.ABOUT -> AboutFragment.create()
        MenuTypeItem.REVIEWS -> FeedBackFragment.create()
        MenuTypeItem.VACANCIES -> VacanciesFragment.newInstance()
        // the version row of the side menu opens the developer settings
        MenuTypeItem.VERSION -> DeveloperSettingsFragment.newInstance()
        MenuTypeItem.NOTIFICATION -> NotificationsFragment.newInstance()
        MenuTypeItem.SALE -> SalesFragment.newInstance()
        // The basket total is read at the moment the item is opened.
        MenuTypeItem.BASKET -> ProcessOrderFragment.newInstance(basket.getTotal())
        // Dialing starts here, and the null result means no screen is shown.
        MenuTypeItem.PHONE -> null.also { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + LocationStore.getDistrict()?.phone))) }
        else -> null
    }

    override fun openMenuItem(item: MenuTypeItem, addToBackStack: Boolean, clearHistory: Boolean) {
        // Until a location is configured every item leads to location choice, which is given the
        // item that was asked for.
        val screen = if (LocationStore.isConfigured()) screenFor(item) else ChooseLocationFragment.newInstance(item)
        drawer.closeDrawers()
        // Items without a screen still close the drawer, then stop here.
        showScreen(screen ?: return, addToBackStack)
    }

    // A menu item's screen replaces all; another screen is added over the current one, which stays
    fun showScreen(screen: Fragment, addToHistory: Boolean) {
        val transaction = supportFragmentManager.beginTransaction()
        if (addToHistory) {
            // The new screen goes over the current one, which stays in the container beneath it.
            transaction.add(R.id.mainContainer, screen).addToBackStack(null)
            navigationHistory.items.add(NavigationItem(NavigationItem.ItemType.ADD))
        } else {
            // popBackStack with a null name and POP_BACK_STACK_INCLUSIVE clears every entry, so
            // the replace leaves a single screen.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            transaction.replace(R.id.mainContainer, screen)
            navigationHistory.items.clear()
            navigationHistory.items.add(NavigationItem(NavigationItem.ItemType.MENU))
        }
        // commit is asynchronous, so the fragments change later while navigationHistory changed at
        // once.
        transaction.commit()
    }

    fun closeScreen() {
        // With stacked screens back pops one and drops the last history entry; on the base screen
        // it finishes the activity.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
            navigationHistory.items.removeLastOrNull()
        } else {
            finish()
        }
    }

    // Back asks the shown screen first, then closes the side menu, then the screen
    private fun onBackCall() {
        val screen = supportFragmentManager.findFragmentById(R.id.mainContainer)
        when {
            (screen as? MenuBackHandler)?.onBackCall() == true -> Unit
            drawer.isDrawerOpen(GravityCompat.START) -> drawer.closeDrawers()
            else -> closeScreen()
        }
    }

    fun openNavigationDrawer() = drawer.openDrawer(GravityCompat.START)

    fun openMainScreen() = openMenuItem(MenuTypeItem.MENU)

    fun onLocationSaved() {
        loadSettings()
    }

    fun onLocationScreenShown() {
        // The lock lasts until the next updateMenu, which starts by unlocking the drawer.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Each of these events just rebuilds the menus.
     */
    fun onBranchLoaded() = updateMenu()

    fun updateBasketCounter() = updateMenu()

    fun recreateMenu() = updateMenu()

    fun updateNavigation() = updateMenu()

    // The side menu: its header, LeftMenuBuilder's items and the version; the bottom-menu template
    // shows the items that are not in AdditionalFragment's list in a bottom bar, and that list last
    fun updateMenu() {
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        val builder = LeftMenuBuilder(this)
        val items = builder.buildMenuItems(false)
        // Basket rows get the current count before drawing, so updateBasketCounter needs nothing
        // beyond a rebuild.
        items.filterIsInstance<LeftMenuBasketItem>().forEach { it.count = basket.getCount() }
        leftMenuAdapter.setItems(listOf(MenuItem(MenuTypeItem.HEADER, "", 0)) + items + MenuItem(MenuTypeItem.VERSION, "", 0))
        SettingsProvider.backgroundColor?.let {
            // The settings' background colour, when set, is resolved against the theme's
            // colorBackground and painted on the side menu.
            findViewById<View>(R.id.mainLeftMenu).setBackgroundColor(ColorAttrResolver.resolveColor(it, this, R.attr.colorBackground))
        }
        val bottomMenu = findViewById<LinearLayout>(R.id.mainBottomMenu)
        // The bar is emptied on every rebuild so repeated calls don't duplicate its buttons.
        bottomMenu.removeAllViews()
        val isBottom = SettingsProvider.template == Template.MENU_BOTTOM
        bottomMenu.visibility = if (isBottom) View.VISIBLE else View.GONE
        if (!isBottom) return
        // Only ids are compared, so an item counts as listed when its MenuTypeItem matches;
        // LOCATION never gets a bar button.
        val additional = builder.buildMenuItems(true).map { it.id }
        items.filter { it.id !in additional && it.id != MenuTypeItem.LOCATION }.forEach { item ->
            bottomMenu.addView(bottomItem(item.name) { openMenuItem(item.id) })
        }
        bottomMenu.addView(bottomItem(getString(R.string.title_more)) {
            // false makes More replace the stack as a menu item does, resetting navigationHistory
            // to one MENU entry.
            showScreen(AdditionalFragment.createInstance(), false)
        })
    }

    private fun bottomItem(title: String, onClick: () -> Unit) = TextView(this).apply {
        text = title
        gravity = android.view.Gravity.CENTER
        setOnClickListener { onClick() }
        // Zero width with weight 1 splits the bar evenly; four items plus More each take a fifth.
        layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.mainProgress).visibility = View.GONE
    }

    companion object {
        /**
         * A weak reference, so this static field doesn't hold a finished activity in memory.
         */
        private var currentActivity: WeakReference<MainActivity>? = null

        /**
         * A finishing or destroyed activity counts as absent, so callers get null instead of it.
         */
        fun current(): MainActivity? = currentActivity?.get()?.takeUnless { it.isFinishing || it.isDestroyed }
    }
}
