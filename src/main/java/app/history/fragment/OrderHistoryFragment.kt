/*
 * Shows the user's order history with pull-to-refresh and paging. onViewCreated wires the toolbar,
 * the swipe-refresh layout, a staggered grid and the adapter. It starts the first load only when
 * the adapter is empty, because the lazily created adapter belongs to the fragment and outlives
 * its view. loadOrders fetches from the start and either replaces the items or shows the empty
 * state. loadMoreOrders runs when the adapter reports its end and appends the next page after the
 * last order's id. Both cache what they receive in OrderCache, and reloadOrders clears that cache
 * and the session tracker first.
 */
package app.history.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import app.base.fragment.ToolbarFragment
import app.core.tracking.ScreenTracker
import app.core.tracking.SessionTracker
import app.dialogs.hide
import app.dialogs.show
import app.dialogs.accentColor
import app.dialogs.getEmptyOrderIcon
import app.dialogs.showDialog
import app.history.adapter.OrderHistoryAdapter
import app.history.data.cache.OrderCache
import app.location.SettingsProvider
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.params.OrderHistoryRequest
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.widget.updater.WidgetUpdater
import kotlinx.android.synthetic.main.fragment_history.*
import ru.NorneNo.KemerovoHoshiboshi.R

class OrderHistoryFragment : ToolbarFragment(), LoadingView {

    /**
     * Held for the fragment's whole life, so items loaded before a view is destroyed are still
     * there when a new view is created.
     */
    private val adapter: OrderHistoryAdapter by lazy {  OrderHistoryAdapter() }

    private var layoutManager: FSStaggeredGridLayoutManager? = null
    /**
     * Checked by showProgress; each call to loadOrders sets it, so a swipe refresh can rely on the
     * swipe spinner alone.
     */
    private var progressShown = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the adapter drops the long-lived adapter's link to the destroyed list. The
        // work is posted, so it runs on a later pass, and the safe call covers the view already
        // being gone.
        historyOrderList.post { historyOrderList?.adapter = null }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(historyToolbar)
        historySwipeRefreshLayout.setColorSchemeColors(context.accentColor())

        layoutManager = FSStaggeredGridLayoutManager(context, RecyclerView.VERTICAL)
        historyOrderList.layoutManager = layoutManager

        historySwipeRefreshLayout.setOnRefreshListener { reloadOrders() }
        adapter.listener = { open(it) }
        adapter.setOnEndReachedListener { loadMoreOrders(it) }
        // Map clicks do nothing here. Assigning the property still rebinds every row.
        adapter.mapClickListener = { }
        historyOrderList.adapter = adapter

        orderHistoryEmptyIcon.setImageDrawable(SettingsProvider.activityField.getEmptyOrderIcon(context))
        orderHistoryEmptyIcon.setOnClickListener {
            ScreenTracker.instance.trackMenuClick()
            navigationListener?.let {
                it.openMenuItem(MenuTypeItem.MENU)
            }
        }

        // On a view recreated with data already loaded, the existing items are shown and no
        // request is sent.
        if (adapter.getDataSize() == 0) {
            loadOrders()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.updateSpanCount()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun open(order: Order) {
        Router.navigate(ProductNavigator.orderDetails(order.id))
    }

    /**
     * The first screen passes the default true. reloadOrders passes false unless told otherwise.
     */
    private fun loadOrders(showProgress: Boolean = true) {
        progressShown = showProgress

        // Paging stays off until this request succeeds, and it remains off if the request fails.
        adapter.setHasMore(false)
        val offset = adapter.getPageSize()
        // The first argument is the cursor, null here for the start of the history. Both loaders
        // pass the adapter's page size as the second.
        val params = OrderHistoryRequest(null, offset)

        val request: AsyncRequest<OrderHistoryResponse> = AsyncRequest()
        request.setProgressView(this)
        request.onStart {
            historyOrderList.show()
            emptyImageHistoryContainer.hide()
        }
        // Only a missing connection produces a message, and then the empty state. Any other error
        // leaves the screen as onStart left it.
        request.onError {
            if (it is NoInternetException) {
                showError(R.string.error_loading_history)
            }
        }
        request.onSuccess {
            adapter.setHasMore(true)

            // Only an empty list shows the empty state; a missing list is passed on like a filled one
            if (it.orders?.isEmpty() == true) {
                showEmptyState()
                adapter.clearItems()
            } else {
                // Cached before being shown, so the cache holds every page that was displayed.
                OrderCache.cache(it.orders)
                adapter.setItems(it.orders)
            }
        }

        norneNoController.execute(params, request)
    }

    private fun loadMoreOrders(lastOrder: Order?) {
        // A null last order means there is nothing to page after, so no request is sent.
        if (lastOrder == null) {
            return
        }
        val offset = adapter.getPageSize()
        val params = OrderHistoryRequest(lastOrder.id, offset)

        val request: AsyncRequest<OrderHistoryResponse> = AsyncRequest()
        // A failed page shows a dialog but keeps the rows that are already listed.
        request.onError {
            if (it is NoInternetException) {
                context.showDialog(getString(R.string.error_loading), false) { okButton() }
            }
        }
        request.onSuccess {
            OrderCache.cache(it.orders)
            adapter.appendItems(it.orders)
        }

        norneNoController.execute(params, request)
    }

    /**
     * Resets session tracking and the cache before loading. The widget update is called right
     * away, without waiting for the response.
     */
    fun reloadOrders(showProgress: Boolean = false) {
        SessionTracker.instance.reset()
        OrderCache.clear()
        loadOrders(showProgress)
        WidgetUpdater.update(context)
    }

    private fun showEmptyState() {
        historyOrderList.hide()
        emptyImageHistoryContainer.show()
    }

    private fun showError(@StringRes stringRes: Int) {
        context.showDialog(stringRes, false) { okButton() }
        showEmptyState()
    }

    /**
     * Stops both the swipe spinner and the progress view, since a load may have started from
     * either one.
     */
    override fun hideProgress() {
        if (historySwipeRefreshLayout.isRefreshing) {
            historySwipeRefreshLayout.isRefreshing = false
        }

        progressView.hide()
    }

    override fun showProgress() {
        if (progressShown) {
            progressView.show()
        }
    }

    companion object {
        fun create(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }

}
