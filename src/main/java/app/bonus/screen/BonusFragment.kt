/*
 * Hosts the bonus list screen by connecting the bonus view's load callbacks to bonus requests sent
 * through norneNoController and routing each response back into the same view. A first page is
 * requested with no id and replaces the list, while later pages pass an id from the view and are
 * appended. On each start the view decides whether a refresh is needed. Errors on the first page
 * always reach the view, and a dialog appears only when there is no connection.
 */
package app.bonus.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.fragment.BaseFragment
import app.dialogs.showDialog
import com.norneno.data.ws.response.ClientBonusesResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.methods.ClientBonusesRequest
import com.norneno.presentation.feature.bonus.view.BonusViewImpl
import ru.NorneNo.KemerovoHoshiboshi.R

class BonusFragment : BaseFragment() {

    companion object {

        fun newInstance(): BonusFragment {
            return BonusFragment()
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_bonuses, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both listeners are set here, before onStart runs, so they are in place when onStart asks
        // the view to refresh.
        view.findViewById<BonusViewImpl>(R.id.bonusView).apply {
            // The view's fourth argument, named silent here, arrives in loadBonuses as clearCache.
            setOnLoadBonusesListener { limit, progress, cache, silent ->
                loadBonuses(limit, progress, cache, silent)
            }
            setOnLoadMoreListener { limit, id ->
                loadBonusesById(limit, id)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        requireView().findViewById<BonusViewImpl>(R.id.bonusView).apply {
            if (shouldRefresh()) refresh(true)
        }
    }

    /**
     * Requests the first page with a null id. Progress is shown on the bonus view only when asked,
     * and loadCache goes to execute as its third argument.
     */
    private fun loadBonuses(limit: Int, showProgress: Boolean, loadCache: Boolean, clearCache: Boolean) {
        val request = ClientBonusesRequest(limit, null)
        val requestConfig = AsyncRequest<ClientBonusesResponse>().apply {
            if (showProgress) {
                setProgressView(requireView().findViewById<BonusViewImpl>(R.id.bonusView))
            }
            useCache = true
            onError {
                showError(it)
            }
            onSuccess {
                // Each callback looks the view up again through requireView, which throws
                // IllegalStateException if the view is gone by the time the response arrives.
                requireView().findViewById<BonusViewImpl>(R.id.bonusView).showBonuses(it)
            }
        }
        norneNoController.execute(request, requestConfig, loadCache)
    }

    /**
     * Fetches the page that follows the given id and appends it to the list. Unlike loadBonuses,
     * no progress view or onError handler is set.
     */
    private fun loadBonusesById(limit: Int, id: String) {
        val request = ClientBonusesRequest(limit, id)
        val requestConfig = AsyncRequest<ClientBonusesResponse>().apply {
            useCache = true
            onSuccess {
                requireView().findViewById<BonusViewImpl>(R.id.bonusView).appendBonuses(it)
            }
        }
        norneNoController.execute(request, requestConfig)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The dialog is limited to NoInternetException, but onLoadError runs for every error type.
     */
    private fun showError(throwable: Throwable) {
        if (throwable is NoInternetException) {
            showDialog(R.string.error_loading_bonuses) { }
        }
        requireView().findViewById<BonusViewImpl>(R.id.bonusView).onLoadError()
    }
}
