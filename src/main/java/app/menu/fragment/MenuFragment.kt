/*
 * Shows a branch's food menu, special offers and basket in a MenuView, loads branch data through
 * BranchManager and redraws categories, labels and offers when the data arrives. onCreate builds
 * the adapter and its listener, onViewCreated wires the view and shows any cached branch data at
 * once, and onStart asks for a fresh load. Item clicks come from the adapter through
 * AdapterListener, which refuses them while a first load is running, and then pass
 * order-availability checks before the basket changes. The flags dialogBlocked, messageShown and
 * updating decide across these callbacks whether dialogs open and clicks are taken.
 */
package app.menu.fragment

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.analytics.AnalyticsTracker
import app.base.fragment.ToolbarFragment
import app.dialogs.formatPrice
import app.dialogs.showDialog
import app.dialogs.showNotWorkDialog
import app.feature.adapter.SpecialOffersAdapter
import app.location.LocationStore
import app.location.SettingsProvider
import app.main.BranchManager
import app.main.MenuBackHandler
import app.ui.menu.adapter.FoodCategoryAdapter
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.data.ws.response.GetPromoOfferResponse
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.helpers.OrderAvailability
import com.norneno.domain.helpers.SpecialOfferManager
import com.norneno.domain.helpers.WorkingHoursChecker
import com.norneno.domain.menu.build.MenuBuilder
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.domain.requests.PromoCodeRequest
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.expandable.state.ListState
import com.norneno.presentation.feature.menu.view.FoodItemView
import com.norneno.presentation.feature.menu.view.HeaderMenuView
import com.norneno.presentation.feature.menu.view.MenuView
import com.norneno.presentation.feature.menu.view.OfferDialogView
import javax.inject.Inject
import ru.NorneNo.KemerovoHoshiboshi.R

class MenuFragment : ToolbarFragment(), MenuBackHandler {

    companion object {

        /**
         * Key for the BranchManager and SpecialOfferManager subscriptions, so that onDestroyView
         * drops exactly these registrations.
         */
        private const val TAG = "MenuFragment"

        fun newInstance(): MenuFragment {
            return MenuFragment()
        }
    }

    @Inject
    lateinit var favoriteRepository: FavoriteRepository

    @Inject
    lateinit var specialOfferManager: SpecialOfferManager

    @Inject
    lateinit var branchManager: BranchManager

    private var menuView: MenuView? = null
    private var headerView: HeaderMenuView? = null
    private var offerDialogView: OfferDialogView? = null
    /**
     * Set when the header or offer dialog opens and cleared 300 ms later by hideDialogTask, so
     * quick repeated taps do not open stacked dialogs.
     */
    private var dialogBlocked = false
    /**
     * Once true, the shop-status dialogs and showMessage stay silent for the rest of this
     * instance, because nothing in this class sets it back to false.
     */
    private var messageShown = false
    /**
     * True only while a load runs that started with no categories. blockIfUpdating reads it to
     * refuse item clicks, and the load's error and success paths and onStop clear it.
     */
    private var updating = false

    /**
     * Filled in place with clear and addAll rather than replaced, because the same list object is
     * handed to the view in onViewCreated.
     */
    private val categories = mutableListOf<CategoryFood>()
    private val labels = mutableListOf<Label>()

    /**
     * The no-argument Handler posts to the looper of the thread that builds the fragment, and that
     * is where hideDialogTask runs.
     */
    private val handler = Handler()
    private val hideDialogTask = Runnable { dialogBlocked = false }
    private val offerAdapter by lazy {
        SpecialOffersAdapter()
    }
    private lateinit var adapterListener: AdapterListener
    private lateinit var menuAdapter: FoodCategoryAdapter

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Favorites are loaded before the adapter is built, and the adapter must exist here because
     * onViewCreated and onBackCall use the lateinit menuAdapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        favoriteRepository.load()
        adapterListener = AdapterListener()
        menuAdapter = FoodCategoryAdapter(adapterListener, favoriteRepository, basket)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_menu, container, false)
    }

    /**
     * After menuView is set to null, the view calls in late callbacks become no-ops through the
     * safe calls, and the unsubscribes stop further offer and branch callbacks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        menuView?.clear()
        menuView = null

        favoriteRepository.setListener(null)
        specialOfferManager.unsubscribe(TAG)
        branchManager.unsubscribe(TAG)
    }

    override fun onResume() {
        super.onResume()
        mainActivity?.updateBasketCounter()
    }

    /**
     * headerView is read here rather than in onViewCreated. Until onStart runs it is null, so
     * showHeaderHint does nothing before then.
     */
    override fun onStart() {
        super.onStart()
        menuView?.setRefresh(false)
        loadBranchData()
        headerView = menuView?.getHeaderView()
        menuView?.updateBasket(basket)
    }

    /**
     * Clearing the flag here means a load that was still running at stop does not keep blocking
     * clicks after the fragment comes back.
     */
    override fun onStop() {
        super.onStop()
        updating = false
    }

    /**
     * Cached branch data is drawn straight away, and the network answer from onStart's load then
     * redraws over it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        favoriteRepository.setListener { reloadFavorites() }

        setHasOptionsMenu(true)

        menuView = view as MenuView
        menuView?.toolbar?.let { setupToolbar(it) }
        menuView?.setOnHeaderClickListener {
            showHeaderHint()
        }
        menuView?.setMenuAdapter(menuAdapter)
        menuView?.setOffersAdapter(offerAdapter)

        offerAdapter.onItemClickListener = { showOfferDialog(it) }

        menuView?.showCategories(categories)
        menuView?.setLabels(labels)

        menuView?.setupFoodList(adapterListener, categories, favoriteRepository, basket)

        menuView?.setOnBasketClickListener { navigationListener?.openMenuItem(MenuTypeItem.BASKET) }
        menuView?.setOnRefreshListener { loadBranchData(false) }
        subscribeToOffers()

        checkShopStatus()

        BranchDataCache.getData()?.let {
            showBranchData(it)
        }
    }

    /**
     * Back presses close the bottom panel first, then collapse expanded categories. Returning
     * false lets the caller handle the press.
     */
    override fun onBackCall(): Boolean {
        val currentMenuView = menuView
        if (currentMenuView != null && currentMenuView.isPanelExpanded()) {
            currentMenuView.setPanelExpanded(false)
            return true
        }

        if (menuAdapter.hasExpanded()) {
            menuView?.collapseAll()
            return true
        }

        return false
    }

    fun collapseAll() {
        menuView?.collapseAll()
    }

    /**
     * Runs only on an empty basket and adds the first two branch items with their counts raised by
     * one. With a single item, getOrNull(1) is null and null goes to putFood.
     */
    private fun addPreselectedFoods(branchData: BranchDataResponse) {
        if (basket.isEmpty().not()) return

        menuAdapter.setItemState(0, ListState.GRANDPARENT)

        val food = branchData.items?.getOrNull(0)?.also { it.incParameterCount() }
        basket.putFood(food)
        val secondFood = branchData.items?.getOrNull(1)?.also { it.incParameterCount() }
        basket.putFood(secondFood)

        menuView?.setPanelExpanded(true)
        menuView?.setPanelExpanded(false)
        subscribeToOffers()
    }

    /**
     * Sends a PromoCodeRequest for each promo-coded basket offer and skips offers without a code.
     * Any error except NoInternetException removes the offer and shows a dialog.
     */
    private fun checkPromoCodes() {
        val promoOffers = basket.getSpecialOffers(false)
        for (offer in promoOffers) {
            val code = offer.promoCode ?: continue
            val request = PromoCodeRequest(code)

            val config = AsyncRequest<GetPromoOfferResponse>()
            // unchecked for want of a connection: the offer stays
            config.onError {
                if (it !is NoInternetException) {
                    context.showDialog(R.string.error_promo_was_changed_deleted) { okButton() }
                    basket.removeOffer(offer)
                }
            }
            // Success still removes the offer when the response has no data or the offer is no
            // longer among the cached branch specialOffers.
            config.onSuccess { response ->
                val branchResp = BranchDataCache.getData()
                val offers = branchResp?.specialOffers ?: emptyList<SpecialOffer>()
                if (response.data == null || SpecialOfferManager.findOffer(offer, offers) == null) {
                    context.showDialog(R.string.error_promo_was_changed_deleted) { okButton() }
                    basket.removeOffer(offer)
                }
            }

            norneNoController.execute(request, config)
        }
    }

    /**
     * Does nothing while delivery is open. Otherwise the case is chosen by shop state and
     * pre-order: closed with pre-order shows the pickup dialog, open with pre-order shows the
     * pre-order message, closed without pre-order shows delivery closed, and open without
     * pre-order shows the not-work dialog. Every branch checks messageShown first, so at most one
     * of these appears per instance.
     */
    private fun checkShopStatus() {
        val deliveryOpen = WorkingHoursChecker.isDeliveryOpen()
        val shopClosed = WorkingHoursChecker.isShopClosed()

        if (deliveryOpen) return

        val preOrderSettings = SettingsProvider.getRegionalSettings()?.preOrderSettings
        val preOrderAvailable = preOrderSettings.isEnable() && !preOrderSettings.isOnlyWork()

        when {
            shopClosed && preOrderAvailable -> {
                if (messageShown) return

                messageShown = true
                showDialog(R.string.dialog_close_and_enable_pre_order_pickup) { okButton() }
            }
            !shopClosed && preOrderAvailable -> {
                showMessage(R.string.dialog_close_and_enable_pre_order)
            }
            shopClosed && !preOrderAvailable -> {
                showMessage(R.string.error_shop_delivery_closed)
            }
            else -> {
                if (messageShown) return

                messageShown = true
                showNotWorkDialog()
            }
        }
    }

    /**
     * @return true if blocked and false if not
     */
    private fun blockIfUpdating(): Boolean {
        // Shows the "menu updating" dialog and reports true so that every AdapterListener callback
        // can stop early.
        if (!updating) return false

        showDialog(R.string.general_menu_updating) { okButton() }

        return true
    }

    /**
     * Reports null, not false, when ordering is unavailable, and callers test for null.
     */
    private fun checkOrderAvailable(): Boolean? {
        if (!OrderAvailability.isOrderAvailable()) {
            showNotWorkDialog()
            return null
        }

        return true
    }

    /**
     * updating is set only when no categories are loaded yet, so a refresh over a menu already
     * shown keeps clicks working. Swipe-to-refresh passes loadCache as false.
     */
    fun loadBranchData(loadCache: Boolean = true) {
        updating = categories.isEmpty()
        menuView?.showLoading()

        val request = AsyncRequest<BranchDataResponse>()

        request.useCache = true
        request.onError {
            // The no-internet screen replaces only empty content, so an existing menu stays
            // visible when offline.
            if (it is NoInternetException && menuView?.isContentEmpty() == true) {
                menuView?.showNoInternet()
            }

            updating = false
            menuView?.hideLoading()
        }
        request.onSuccess { data ->
            showBranchData(data)
        }

        branchManager.load(request, TAG, loadCache)
    }

    /**
     * Categories and the basket's branch data are updated before the view is told the data loaded.
     * The offer strip gets only offers with isInforming set, and null specialOffers passes null to
     * setItems. This runs for both cached and fresh data, so promo codes are rechecked each time.
     */
    private fun showBranchData(data: BranchDataResponse) {
        updating = false
        menuView?.hideLoading()

        // Menu parsing
        categories.clear()
        data.menuFood?.let { categories.addAll(it.categories) }

        basket.updateBranchData(context, data)

        menuView?.onBranchDataLoaded()

        // Labels parsing
        labels.clear()
        data.labels?.let { labels.addAll(it) }

        menuView?.setLabels(labels)
        menuView?.updateBasket(basket)
        menuView?.showCategories(categories)

        // Special offers parsing
        val offers = data.specialOffers?.filter { it.isInforming }
        offerAdapter.setItems(offers)

        menuView?.updateOffers()

        mainActivity?.updateBasketCounter()
        mainActivity?.updateMenu()

        showInfoNotice(data)
        checkPromoCodes()
        if (SettingsProvider.isPreselectEnabled()) {
            addPreselectedFoods(data)
        }
    }

    /**
     * Each call subscribes again under TAG with a callback that holds the given food. On each
     * offer update it redraws the basket and that food, or passes null when none was given.
     */
    private fun subscribeToOffers(food: Food? = null) {
        specialOfferManager.subscribe(TAG) { offers ->
            menuView?.updateBasket(basket)
            menuView?.updateFood(food)
        }
    }

    /**
     * A positive count drops by one and is written back, for example from 2 to 1. At zero, the
     * parameter is removed from the basket by id only when it has no modifiers, otherwise nothing
     * changes.
     */
    private fun onFoodRemoveClick(food: Food?) {
        if (food == null) return

        if (checkOrderAvailable() == null) return

        if (food.parameterCount != 0) {
            AnalyticsTracker.logRemoveFromCart()
            food.decParameterCount()
            basket.putFood(food)
            subscribeToOffers()
        } else if (food.chosenParameter.modifiersCount == 0) {
            AnalyticsTracker.logRemoveFromCart()
            basket.removeParameter(food.chosenParameterId)
            subscribeToOffers(food)
        }
    }

    /**
     * A parameter with required modifiers opens the product screen instead of adding. Otherwise
     * the cost is logged with the currency code, the count rises by one and the basket is updated.
     */
    private fun onFoodAddClick(food: Food?) {
        if (food == null) return

        if (checkOrderAvailable() == null) return

        val param = food.chosenParameter

        if (param.isRequiredModifiers) {
            openProductDetails(food)
        } else {
            AnalyticsTracker.logAddToCart(param.cost.formatPrice(), LocationStore.getCurrencyCode())
            food.incParameterCount()
            basket.putFood(food)
            subscribeToOffers(food)
        }
    }

    private fun openProductDetails(food: Food?) {
        val screen = ProductNavigator.getProductScreen(food)
        Router.navigate(screen)
    }

    /**
     * Rebuilds categories from the cached branch data with the current favorites and does nothing
     * without a cache. items and categories are dereferenced with !!, so a cache lacking either
     * throws.
     */
    private fun reloadFavorites() {
        BranchDataCache.getData()?.let { data ->
            val builder = MenuBuilder()
            val menuItems = builder.createMenu(data.items!!, data.categories!!, favoriteRepository.getFavorites())

            categories.clear()
            categories.addAll(menuItems.categories)

            menuView?.updateCategories(categories, false)
        }
    }

    private fun showHeaderHint() {
        if (dialogBlocked) return

        headerView?.let {
            context.showDialog(customView = it)

            dialogBlocked = true
            handler.postDelayed(hideDialogTask, 300)
        }
    }

    /**
     * The notice is shown once: the setting is switched off before the dialog opens. A missing or
     * empty notice returns early and leaves the setting on.
     */
    private fun showInfoNotice(data: BranchDataResponse) {
        if (!SettingsProvider.isNoticeEnabled()) return

        val notice = data.regionalSettings?.info?.notice?.takeIf { it.isNotEmpty() } ?: return
        SettingsProvider.setNoticeEnabled(false)

        showDialog(notice) { okButton() }
    }

    /**
     * One OfferDialogView is created on first use and rebound to each offer after that.
     */
    private fun showOfferDialog(offer: SpecialOffer) {
        if (dialogBlocked) return

        if (offerDialogView == null) {
            offerDialogView = OfferDialogView(context)
        }

        offerDialogView?.let {
            it.bind(offer)
            context.showDialog(customView = it)

            dialogBlocked = true
            handler.postDelayed(hideDialogTask, 300)
        }
    }

    private fun showMessage(@StringRes resId: Int) {
        if (messageShown) return
        messageShown = true

        context.showDialog(resId) { okButton() }
    }

    /**
     * Every callback first checks blockIfUpdating. The favorite callbacks return the repository's
     * result, and only a true result logs analytics and reloads favorites.
     */
    private inner class AdapterListener : FoodItemView.Listener {
        override fun onFavoriteRemove(id: Int): Boolean {
            if (blockIfUpdating()) return false

            return favoriteRepository.remove(id).also {
                if (it) {
                    // remove from favourite
                    AnalyticsTracker.logRemoveFromFavorites()
                    reloadFavorites()
                }
            }
        }

        override fun onRemoveClick(food: Food?) {
            if (blockIfUpdating()) return

            onFoodRemoveClick(food)
        }

        override fun onFavoriteAdd(food: Food?): Boolean {
            if (blockIfUpdating()) return false
            if (food == null) return false

            return favoriteRepository.add(food.id).also {
                if (it) {
                    // add to favourite
                    AnalyticsTracker.logAddToFavorites(food.chosenParameter.cost)
                    reloadFavorites()
                }
            }
        }

        override fun onAddClick(food: Food?) {
            if (blockIfUpdating()) return

            onFoodAddClick(food)
        }

        override fun onFoodClick(food: Food?) {
            if (blockIfUpdating()) return
            if (food == null) return

            openProductDetails(food)
        }
    }

}
