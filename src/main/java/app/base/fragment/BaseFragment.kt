/*
 * Base fragment that wires dependency injection, event-bus registration and location checks into
 * the lifecycle for every subclass. Subclasses implement inject, which onCreate calls before
 * super.onCreate. Each resume checks whether stored locations are marked outdated and, if so,
 * shows a message and resets to the location choice screen. Activity launches are wrapped so that
 * a missing target app is logged and reported to the user instead of crashing.
 */
package app.base.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import app.base.BaseActivity
import app.dialogs.MessageUtils
import app.client.events.EventBus
import app.location.SettingsProvider
import app.location.LocationStore
import com.norneno.presentation.base.navigation.AdditionalPresenter
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.feature.main.activity.MainActivity
import ru.NorneNo.KemerovoHoshiboshi.R
import android.content.Context

abstract class BaseFragment : Fragment() {

    /**
     * Must be initialized before onStop or restartApplication runs, otherwise the lateinit access
     * throws UninitializedPropertyAccessException.
     */
    lateinit var norneNoController: NorneNoController
    lateinit var basket: Basket

    /**
     * Null when the host does not implement AdditionalPresenter, and also between onDetach and the
     * next onAttach.
     */
    protected var navigationListener: AdditionalPresenter? = null
        private set
    /**
     * Subclasses can set this to false to skip the outdated-location check in onResume.
     */
    protected var locationCheckEnabled = true

    /**
     * Returns a non-null Context, so callers need no null checks, but calling it while the
     * fragment is not attached throws IllegalArgumentException.
     */
    override fun getContext(): Context =
        super.getContext() ?: throw IllegalArgumentException("Context must not be null")

    @CallSuper
    override fun onAttach(context: Context) {
        super.onAttach(context)
        navigationListener = context as? AdditionalPresenter
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.application as App).run {
            // Injection runs before super.onCreate, so injected fields are already set when any
            // later callback of this fragment runs.
            inject(appComponent())
        }
        super.onCreate(savedInstanceState)
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        // Clearing here means the fragment keeps no reference to a host activity it has left.
        navigationListener = null
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        if (locationCheckEnabled) checkOldLocations()
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        // Registered only between onStart and onStop, so events are delivered only while the
        // fragment is started.
        EventBus.register(this)
    }

    @CallSuper
    override fun onStop() {
        // The controller is stopped before unregistering and before super.onStop, so its work ends
        // while the fragment is still in the started state.
        norneNoController.stop()
        EventBus.unregister(this)
        super.onStop()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A clickable root consumes touches, so taps on empty areas do not reach views of a
        // fragment lying underneath.
        view.isClickable = true
    }

    protected abstract fun inject(appComponent: AppComponent)

    protected fun restartIfInvalid() {
        if (!LocationStore.isConfigured()) {
            restartApplication()
        }
    }

    /**
     * Throws IllegalArgumentException when there is no activity or the activity is not a
     * BaseActivity.
     */
    fun requireFragmentHost(): BaseActivity =
        activity as? BaseActivity ?: throw IllegalArgumentException("Activity must not be null")

    // Stored locations are outdated: tell the user and start over.
    private fun checkOldLocations() {
        if (SettingsProvider.isLocationOutdated) {
            MessageUtils.show(this, R.string.error_old_locations, Toast.LENGTH_LONG)
            restartApplication()
        }
    }

    override fun startActivity(intent: Intent) {
        try {
            super.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The failure is logged and shown as a short toast, and the exception is not rethrown
            // to the caller.
            ErrorLogger.log(e)
            MessageUtils.show(this, R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int) {
        try {
            super.startActivityForResult(intent, requestCode)
        }
        catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
            MessageUtils.show(this, R.string.error_not_found_application, Toast.LENGTH_SHORT)
        }
    }

    /**
     * Null when the fragment is detached or hosted by any other activity.
     */
    val mainActivity: MainActivity?
        get() = activity as? MainActivity

    // Logs the current location ids, clears the controller state and navigates to the root screen.
    protected fun restartApplication() {
        val chainId = LocationStore.getChainId()
        val branchId = LocationStore.getBranchId()
        val districtId = LocationStore.getDistrictId()
        // The exception is only passed to the logger as a record of the restart, and it is never
        // thrown.
        ErrorLogger.log(IllegalArgumentException("RestartApplication chainId = $chainId branchId = $branchId districtId = $districtId "))
        norneNoController.clear()
        // Order: clear the controller, mark the location invalid, then navigate to the location
        // choice screen, so the new screen starts without old controller state.
        SettingsProvider.setLocationValid(false)
        Router.navigate(ProductNavigator.chooseLocationScreen(), true)
    }
}
