/*
 * Fragment that shows the "about" information for the selected location. On each start it loads
 * the data through the controller, using the cache by default, unless a response is already held;
 * in that case it redraws from the held response. showAbout fills the view with that data plus the
 * district phone, work days and city pickup addresses from LocationStore, then posts a delayed
 * pickup-address update. onDestroyView cancels that update and drops the view.
 */
package app.feature.about

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.fragment.ToolbarFragment
import app.location.SettingsProvider
import app.location.LocationStore
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.data.ws.response.AboutResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.commands.AboutCommand
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.about.view.AboutView
import javax.inject.Inject
import ru.NorneNo.KemerovoHoshiboshi.R

class AboutFragment : ToolbarFragment() {

    @Inject
    lateinit var aboutCommand: AboutCommand

    private var aboutView: AboutView? = null
    private var aboutResponse: AboutResponse? = null

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment.
     */
    private val handler = Handler()
    /**
     * Holds only the most recently posted update, which is the one onDestroyView removes.
     */
    private var pendingPickupUpdate: Runnable? = null

    // Pickup addresses are shown with a short delay.
    private fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        // aboutView is read when the runnable runs, so it does nothing if the view was already
        // dropped.
        pendingPickupUpdate = Runnable { aboutView?.showPickupAddresses(pickupAddresses) }
        // The delay is 300 ms.
        handler.postDelayed(pendingPickupUpdate!!, 300)
    }

    private fun showAbout(about: About?) {
        // A null about is logged and leaves the view unchanged, and no delayed update is posted.
        if (about == null) {
            ErrorLogger.log(IllegalArgumentException("About is null"))
            return
        }
        // District and city are looked up on every call, and each null link in the chains passes
        // null to the view.
        aboutView?.setAboutData(
                about,
                LocationStore.getDistrict()?.phone,
                LocationStore.getDistrict()?.workTime?.daysGlued,
                LocationStore.getCity()?.pickupAddresses
        )
        showPickupAddresses(LocationStore.getCity()?.pickupAddresses)
        // One-shot flag: the first show after a change clears it and calls onAboutShown; later
        // shows skip this step.
        if (SettingsProvider.isAboutChanged) {
            SettingsProvider.setAboutChanged(false)
            aboutView?.onAboutShown()
        }
    }

    /**
     * The default true allows a cached result; the reload listener passes false to skip the cache.
     */
    private fun loadAbout(cache: Boolean = true) {
        val request = AsyncRequest<AboutResponse>().apply {
            retryOnError = true
            // The progress view is captured when the request is built. This is null if the view
            // was already destroyed.
            setProgressView(aboutView)
            onSuccess { aboutResponse ->
                this@AboutFragment.aboutResponse = aboutResponse
                showAbout(aboutResponse.about)
            }
        }
        norneNoController.execute(aboutCommand, request, cache)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_about, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        pendingPickupUpdate?.let(handler::removeCallbacks)
        aboutView = null
    }

    override fun onStart() {
        super.onStart()
        // onStart runs after onViewCreated, so aboutView is already set when a held response is
        // redrawn here.
        if (aboutResponse == null) loadAbout() else showAbout(aboutResponse?.about)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FSToolbar>(R.id.about_toolbar).run(this::setupToolbar)
        // The layout root must be an AboutView, otherwise this cast throws ClassCastException.
        aboutView = view as AboutView
        aboutView?.setOnReloadListener { loadAbout(false) }
        // Observing the view lifecycle rather than the fragment's means the observer follows each
        // recreated view.
        aboutView?.let { viewLifecycleOwner.lifecycle.addObserver(it) }
    }

    override fun inject(appComponent: AppComponent) = with(appComponent) { inject(this@AboutFragment) }

    companion object {
        /**
         * Takes no arguments, so the new fragment has no arguments bundle.
         */
        fun create(): AboutFragment = AboutFragment()
    }
}
