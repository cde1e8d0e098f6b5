/*
 * Shows a paged list of notifications with swipe-to-refresh, load-more and an empty state.
 * onViewCreated binds the views and installs the layout manager and listeners, then onStart either
 * fetches the first page or refills the adapter from the stored list after the view was recreated.
 * loadNotifications fetches the first page with a null cursor and keeps the result in
 * notifications, while loadMoreNotifications pages on from the last item's id and appends. The
 * progressVisible flag is set by loadNotifications and read by showProgress, so a swipe refresh
 * shows only the refresh spinner instead of the full progress view.
 */
package app.client.ui.feature.notifications.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.client.analytics.events.AnalyticsEvents
import app.base.fragment.ToolbarFragment
import app.client.ui.feature.notifications.adapter.NotificationsAdapter
import app.dialogs.accentColor
import app.dialogs.hasItems
import app.dialogs.hasNoItems
import app.dialogs.hide
import app.dialogs.isAdapterEmpty
import app.dialogs.setVisible
import app.dialogs.show
import app.dialogs.showDialog
import com.norneno.data.dto.Notification
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.NotificationResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.params.PageRequest
import com.norneno.domain.requests.NotificationsRequest
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.layoutManager.FSStaggeredGridLayoutManager
import ru.NorneNo.KemerovoHoshiboshi.R

class NotificationsFragment : ToolbarFragment(), LoadingView {

    /**
     * These are assigned in onViewCreated and bindViews, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressView: LoadingView
    private lateinit var emptyImage: ImageView

    /**
     * Created once per fragment instance, so it outlives the view and is reattached to the new
     * RecyclerView on each onViewCreated.
     */
    private val adapter: NotificationsAdapter by lazy { NotificationsAdapter() }
    private var layoutManager: FSStaggeredGridLayoutManager? = null
    /**
     * Holds the last non-empty first page, and it is kept across view recreation; pages appended
     * by loadMoreNotifications are not added to it.
     */
    private var notifications: List<Notification>? = null
    private var progressVisible: Boolean = true

    companion object NotificationsFactory {
        fun newInstance(): NotificationsFragment = NotificationsFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_notifications, container, false)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Null until onViewCreated has run, in which case the safe call skips the span update.
        layoutManager?.updateSpanCount()
    }

    override fun onStart() {
        super.onStart()

        // With nothing stored a network load runs with the full progress view; otherwise an empty
        // adapter means the view was recreated, so the stored list is shown again without a
        // request.
        if (notifications.hasNoItems()) {
            loadNotifications(withProgress = true)
        } else if (adapter.isAdapterEmpty()) {
            adapter.setItems(notifications)
            emptyImage.hide()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        setupToolbar(view.findViewById(R.id.notifications_toolbar))
        refreshLayout.setColorSchemeColors(context.accentColor())
        layoutManager = FSStaggeredGridLayoutManager(context, RecyclerView.VERTICAL)

        // Must be assigned before the layout manager is set and before onStart's load callbacks
        // call recyclerView.
        recyclerView = view.findViewById(R.id.list_notification)
        recyclerView.layoutManager = layoutManager

        refreshLayout.setOnRefreshListener {
            AnalyticsEvents.trackNotificationsRefresh()
            // Keeps the full progress view hidden because the swipe spinner is already showing,
            // skips the cache, and passes true to setIgnoreError.
            loadNotifications(false, false, true)
        }

        adapter.setOnEndReachedListener { lastNotification ->
            if (lastNotification != null) {
                loadMoreNotifications(lastNotification)
            }
        }
        recyclerView.adapter = adapter

        emptyImage.setOnClickListener {
            navigationListener?.openMenuItem(MenuTypeItem.MENU)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun hideProgress() {
        // Runs as this fragment's progress view through setProgressView, so it stops the swipe
        // spinner as well.
        if (refreshLayout.isRefreshing) {
            refreshLayout.isRefreshing = false
        }
        progressView.hideProgress()
    }

    override fun showProgress() {
        // Only loadNotifications changes the flag, so a refresh leaves it false until the next
        // call with progress.
        if (progressVisible) {
            progressView.showProgress()
        }
    }

    private fun bindViews(view: View) {
        refreshLayout = view.findViewById(R.id.swipe_refresh_notification)
        emptyImage = view.findViewById(R.id.empty_image_notification)
        progressView = view.findViewById<View>(R.id.progress_view_notification) as LoadingView
    }

    private fun loadNotifications(withProgress: Boolean = true, withCache: Boolean = true, ignoreError: Boolean = false) {
        progressVisible = withProgress
        val pageRequest = PageRequest(null, adapter.getPageSize())

        // Turned off so end-of-list paging cannot start during a reload, and turned back on only
        // in onSuccess, so after an error it stays off.
        adapter.setLoadingEnabled(false)

        val requestConfig = AsyncRequest<NotificationResponse>().apply {
            setIgnoreError(ignoreError)
            setProgressView(this@NotificationsFragment)
            onStart {
                recyclerView.show()
                emptyImage.hide()
            }
            onError {
                // Only a missing connection replaces the list with the empty image, and other
                // errors leave the views as they are.
                if (it is NoInternetException) {
                    refreshLayout.hide()
                    showEmptyState()
                }
            }
            onSuccess { response ->
                adapter.setLoadingEnabled(true)
                val loaded = response.notifications
                // For an empty response the refresh layout is hidden and the empty image is shown,
                // while notifications keeps its previous value.
                refreshLayout.setVisible(loaded.hasItems())
                if (loaded.hasItems()) {
                    notifications = loaded
                    adapter.setItems(loaded)
                } else {
                    showEmptyState()
                }
            }
        }

        norneNoController.execute(NotificationsRequest(pageRequest), requestConfig, withCache)
    }

    private fun loadMoreNotifications(lastNotification: Notification) {
        // Pages on from the last shown item's id with the same page size as the first request.
        val pageRequest = PageRequest(lastNotification.id, adapter.getPageSize())
        val requestConfig = AsyncRequest<NotificationResponse>().apply {
            onError {
                if (it is NoInternetException) {
                    showDialog(getString(R.string.error_loading)) { okButton {} }
                }
            }
            onSuccess { response ->
                adapter.appendItems(response.notifications)
            }
        }
        norneNoController.execute(NotificationsRequest(pageRequest), requestConfig)
    }

    private fun showEmptyState() {
        recyclerView.hide()
        emptyImage.show()
    }
}
