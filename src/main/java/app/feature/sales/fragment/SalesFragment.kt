/*
 * Shows the sales screen: a swipe-to-refresh list of sales built from the branch data's informing
 * special offers, with a tinted empty-state image. onStart loads data only while the adapter is
 * empty. loadSales shows cached branch data first, then runs a request whose success goes through
 * showBranchData and updateSales into the adapter. As a LoadingView, the fragment lets the request
 * drive the progress view, while a swipe refresh runs without the cache. A configuration change
 * rebuilds the list's layout manager shortly afterwards.
 */
package app.feature.sales.fragment

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.base.fragment.ToolbarFragment
import app.dialogs.accentColor
import app.dialogs.getColorCompatAttr
import app.dialogs.hide
import app.dialogs.isAdapterEmpty
import app.dialogs.show
import app.feature.adapter.SalesAdapter
import com.norneno.data.dto.sale.Sale
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.BranchDataRequest
import com.norneno.domain.cache.BranchDataStore
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import ru.NorneNo.KemerovoHoshiboshi.R

class SalesFragment : ToolbarFragment(), LoadingView {

    private lateinit var salesRecyclerView: RecyclerView
    private var progressView: View? = null
    private lateinit var emptyView: ImageView

    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Created lazily and kept when the view is recreated, so onStart can skip loading when items
     * are already present.
     */
    private val adapter: SalesAdapter by lazy {
        SalesAdapter()
    }

    private var layoutManager: FSStaggeredGridLayoutManager? = null

    companion object {
        fun newInstance(): SalesFragment {
            return SalesFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_sales, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        salesRecyclerView = view.findViewById(R.id.sales_recyclerView)
        setupRecyclerView()
        setupToolbar(view.findViewById(R.id.sales_toolbar))

        emptyView = view.findViewById(R.id.empty_view_sales)
        emptyView.setImageDrawable(createEmptyIcon())

        progressView = view.findViewById(R.id.progress_view)
        refreshLayout = view.findViewById(R.id.sales_view_refresh)
        refreshLayout?.setColorSchemeColors(context.accentColor())
        // Passing false skips the cached branch data, so a pull shows only the request's result.
        refreshLayout?.setOnRefreshListener { loadSales(false) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The rebuild is delayed 50 ms and guarded in setupRecyclerView, since the view may be
        // gone by then.
        salesRecyclerView.postDelayed({ setupRecyclerView() }, 50)
    }

    override fun onStart() {
        super.onStart()
        if (adapter.isAdapterEmpty()) {
            loadSales()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        layoutManager = null
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    /**
     * Clears the swipe spinner as well as the progress view, since either one may be showing.
     */
    override fun hideProgress() {
        refreshLayout?.apply {
            if (refreshLayout?.isRefreshing == true) {
                refreshLayout?.isRefreshing = false
            }
        }
        progressView?.hide()
    }

    /**
     * The progress view appears only when a refresh layout exists and is not already spinning, so
     * a swipe refresh shows just its own spinner.
     */
    override fun showProgress() {
        refreshLayout?.apply {
            if (refreshLayout?.isRefreshing == false) {
                progressView?.show()
            }
        }
    }

    private fun createEmptyIcon(): Drawable {
        val colorMainEmptyIcon = context.getColorCompatAttr(R.attr.colorEmptyIconMain)
        val colorLightEmptyIcon = context.getColorCompatAttr(R.attr.colorEmptyIconLight)
        val salesEmptyIcon = VectorMasterDrawable(context, R.drawable.empty_sales)

        // Each named path in the vector is recoloured from theme attributes; a path name that is
        // not found is skipped by the safe call.
        salesEmptyIcon.getPathModelByName("path_1")?.setFillColor(colorMainEmptyIcon)
        salesEmptyIcon.getPathModelByName("path_2")?.setFillColor(colorMainEmptyIcon)
        salesEmptyIcon.getPathModelByName("path_3")?.setStrokeColor(colorMainEmptyIcon)
        salesEmptyIcon.getPathModelByName("path_4")?.setFillColor(colorMainEmptyIcon)
        salesEmptyIcon.getPathModelByName("path_5")?.setStrokeColor(colorLightEmptyIcon)

        return salesEmptyIcon
    }

    private fun showBranchData(branchDataResponse: BranchDataResponse) {
        // Only offers marked informing become sales; a null offer list stays null and leads to the
        // empty state.
        val sales = branchDataResponse.specialOffers
            ?.filter { it.isInforming }
            ?.map { Sale(it) }

        updateSales(sales)
    }

    private fun setupRecyclerView() {
        if (view == null)
            return
        if (lifecycle.currentState == Lifecycle.State.DESTROYED)
            return

        // A new layout manager is made on each call; clearing the adapter and layout manager first
        // detaches the old ones before the new pair is attached.
        layoutManager = FSStaggeredGridLayoutManager(context, RecyclerView.VERTICAL)
        salesRecyclerView.adapter = null
        salesRecyclerView.layoutManager = null
        salesRecyclerView.adapter = adapter
        salesRecyclerView.layoutManager = layoutManager
    }

    // Cached data is shown first; the loading indicator is only used when nothing was cached
    internal fun loadSales(loadCache: Boolean = true) {
        var showProgress = true
        if (loadCache) {
            BranchDataStore.getCached()?.let {
                showBranchData(it)
                showProgress = false
            }
        }
        val request = BranchDataRequest()
        val config = AsyncRequest<BranchDataResponse>().apply {
            // With cached data already on screen the progress view is null, so no loading
            // indicator appears.
            setProgressView(this@SalesFragment.takeIf { showProgress })
            // Only a NoInternetException switches to the empty state; other errors leave the
            // current list as it is.
            onError { error -> error.takeIf { it is NoInternetException }?.let { showEmptyState() } }
            onSuccess { response -> showBranchData(response) }
        }

        norneNoController.execute(request, config, loadCache)
    }

    // Keeps the expanded state of sales that are already shown
    private fun updateSales(sales: List<Sale>?) {
        if (sales.isNullOrEmpty())
            showEmptyState()
        else {
            emptyView.hide()
            salesRecyclerView.show()
        }
        // For example, if sale 7 was expanded and the new data again holds id 7, the new object
        // keeps isShowDetail true; with duplicate ids, the first old match wins.
        sales?.forEach { sale ->
            adapter.getItems().firstOrNull { it.id == sale.id }?.apply {
                sale.isShowDetail = isShowDetail
            }
        }
        adapter.setItems(sales)
    }

    private fun showEmptyState() {
        salesRecyclerView.hide()
        emptyView.show()
    }
}
