package app.history.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import app.base.fragment.ToolbarFragment
import app.core.tracking.ScreenTracker
import app.core.tracking.SessionTracker
import app.dialogs.ViewUtils
import app.dialogs.accentColor
import app.dialogs.getEmptyOrderIcon
import app.dialogs.requireRouter
import app.dialogs.showDialogWithMessage
import app.dialogs.showDialogWithStringRes
import app.history.adapter.OrderHistoryAdapter
import app.history.data.cache.OrderCache
import app.location.SettingsProvider
import com.norneno.data.dto.history.Order
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.errors.AsyncRequest
import com.norneno.domain.errors.AsyncRequestConfig
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.params.OrderHistoryParams
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.norneno.presentation.feature.widget.updater.WidgetUpdater
import kotlinx.android.synthetic.main.fragment_history.*
import ru.NorneNo.KemerovoHoshiboshi.R

class OrderHistoryFragment : ToolbarFragment(), LoadingView {

    private val adapter: OrderHistoryAdapter by lazy {  OrderHistoryAdapter() }

    private var layoutManager: FSStaggeredGridLayoutManager? = null
    private var progressShown = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        historyOrderList.post { historyOrderList?.adapter = null }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(historyToolbar)
        historySwipeRefreshLayout.setColorSchemeColors(accentColor(context))

        layoutManager = FSStaggeredGridLayoutManager(context, 1)
        historyOrderList.layoutManager = layoutManager

        historySwipeRefreshLayout.setOnRefreshListener { reloadOrders() }
        adapter.listener = { open(it) }
        adapter.onEndReachedListener = { loadOrderDetails(it) }
        adapter.mapClickListener = { }
        historyOrderList.adapter = adapter

        orderHistoryEmptyIcon.setImageDrawable(getEmptyOrderIcon(SettingsProvider.activityField(), context))
        orderHistoryEmptyIcon.setOnClickListener {
            ScreenTracker.instance.trackMenuClick()
            navigationListener?.let {
                it.open(MenuTypeItem.MENU)
            }
        }

        if (adapter.dataSize == 0) {
            loadOrders()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        layoutManager?.refreshSpanCount()
    }

    override fun injectDependencies(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun open(order: Order) {
        requireRouter().navigate(ProductNavigator.instance.orderDetails(order.id), false)
    }

    private fun loadOrders(showProgress: Boolean = true) {
        progressShown = showProgress

        adapter.setHasMore(false)
        val offset = adapter.totalCount
        val params = OrderHistoryParams(null, offset)

        val request: AsyncRequestConfig<OrderHistoryResponse> = AsyncRequest()
        request.bindTo(this)
        request.onStart {
            ViewUtils.show(historyOrderList)
            ViewUtils.hide(emptyImageHistoryContainer)
        }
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
                OrderCache.cache(it.orders)
                adapter.setItems(it.orders)
            }
        }

        norneNoController.execute(params, request)
    }

    private fun loadOrderDetails(item: Order?) {
        if (item == null) {
            return
        }
        val offset = adapter.totalCount
        val params = OrderHistoryParams(item.id, offset)

        val request: AsyncRequestConfig<OrderHistoryResponse> = AsyncRequest()
        request.onError {
            if (it is NoInternetException) {
                showDialogWithMessage(context, getString(R.string.error_loading), false) { }
            }
        }
        request.onSuccess {
            OrderCache.cache(it.orders)
            adapter.appendItems(it.orders)
        }

        norneNoController.execute(params, request)
    }

    fun reloadOrders(showProgress: Boolean = false) {
        SessionTracker.instance.reset()
        OrderCache.clear()
        loadOrders(showProgress)
        WidgetUpdater.update(context)
    }

    private fun showEmptyState() {
        ViewUtils.hide(historyOrderList)
        ViewUtils.show(emptyImageHistoryContainer)
    }

    private fun showError(@StringRes stringRes: Int) {
        showDialogWithStringRes(context, stringRes, false) { }
        showEmptyState()
    }

    override fun hideLoading() {
        if (historySwipeRefreshLayout.isRefreshing) {
            historySwipeRefreshLayout.isRefreshing = false
        }

        ViewUtils.hide(progressView)
    }

    override fun showLoading() {
        if (progressShown) {
            ViewUtils.show(progressView)
        }
    }

    companion object {
        fun create(): OrderHistoryFragment {
            return OrderHistoryFragment()
        }
    }

}
