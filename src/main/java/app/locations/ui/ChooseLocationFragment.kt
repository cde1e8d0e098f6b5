/*
 * Runs the location selection screen: it loads the location list into locationView and, once the
 * view reports a selection, uses the view's LocationViewState to choose between saving to the
 * server, refreshing the controller, or going straight to the menu. A successful save clears the
 * basket when needed, then calls openMenuRedirect, which opens the menu item given to newInstance.
 * The fields locationsResponse, cacheCleared and sessionExpired last for one fragment instance and
 * control refetching, cache clearing and repeated saves.
 */
package app.locations.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.data.ws.response.SendStaticResponse
import com.norneno.data.ws.services.LocationService
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.request.LocationChangeRequest
import com.norneno.domain.request.LocationsRequest
import app.location.AppConfig
import app.location.SettingsProvider
import app.base.fragment.ToolbarFragment
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.navigation.Router
import app.dialogs.showDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_choose_location.*
import ru.NorneNo.KemerovoHoshiboshi.R

class ChooseLocationFragment : ToolbarFragment() {

   /**
    * Set after a successful fetch; onStart fetches again while this is null or the view has not
    * finished loading.
    */
   private var locationsResponse: LocationsResponse? = null
   private var cacheCleared = false
   private var sessionExpired = false

   @Inject lateinit var locationService: LocationService

   private fun handleViewState() {
      // Each new handling of a view state resets this flag, so saveLocation can run again after an
      // earlier session error.
      sessionExpired = false
      when(locationView.locationViewState) {
         LocationViewState.FIRST_START -> {
            locationView.saveSelection()
            saveLocation()
         }
         LocationViewState.CHANGED_COUNTY,
         LocationViewState.CHANGED_CITY -> {
            clearCacheOnce()

            locationView.saveSelection()
            saveLocation()
         }
         // A district change only refreshes the controller and saves the selection locally; no
         // LocationChangeRequest is sent.
         LocationViewState.CHANGED_DISTRICT -> {
            norneNoController.refresh()
            locationView.saveSelection()
            openMenuRedirect()
         }
         LocationViewState.CHANGED_NOTHING -> openMenuRedirect()
      }
   }

   private fun onLocationsAvailable() = when {
      // When a configuration is already present, the user must first confirm the saved-location
      // dialog; its button resets AppConfig and then calls handleViewState.
      AppConfig.isConfigured -> showSavedLocationDialog()
      else -> handleViewState()
   }

   private fun showLocations(locationResult: LocationsResponse) {
      locationView.hideLoading()

      locationsResponse = locationResult
      locationView.setLocations(locationResult)

      updateToolbar()
   }

   private fun openMenuRedirect() {
      // The redirect target is read from the arguments written by newInstance; if they are missing
      // or hold another type, MENU is opened.
      val item = arguments?.getSerializable(EXTRA_REDIRECT_MENU_ITEM) as? MenuTypeItem
         ?: MenuTypeItem.MENU
      SettingsProvider.setLocationValid(true)
      mainActivity?.onLocationSaved()
      navigationListener?.openMenuItem(item, clearHistory = true)
   }

   /**
    * loadCache is true by default for the first load from onStart; the retry action passes false.
    */
   private fun fetchLocations(loadCache: Boolean = true) {
      val request = AsyncRequest<LocationsResponse>().apply {
         setProgressView(locationView)
         onError {
            locationView.showNoInternet()
         }
         onSuccess {
            showLocations(it)
         }
      }

      norneNoController.execute(LocationsRequest(), request, loadCache)
   }

   private fun saveLocation() {
      if (sessionExpired) return
      // The toolbar stays disabled while the request runs and is enabled again in both the error
      // and the success callback.
      locationToolbar.isEnabled = false

      // The request flag is true only for CHANGED_COUNTY; a first start or a city change sends
      // false.
      val params = LocationChangeRequest(locationView.locationViewState == LocationViewState.CHANGED_COUNTY)
      val locationCallback = AsyncRequest<SendStaticResponse>().apply {
         setProgressView(locationView)
         onError {
            when(it) {
               is NoInternetException -> locationView.showNoInternet()
               is SessionNotFountException -> {
                  // retry once; later calls return early
                  saveLocation()
                  sessionExpired = true
               }
            }

            locationToolbar.isEnabled = true
         }
         onSuccess {
            if (locationView.hasBasketItems()) {
               basket.clear()
            }

            openMenuRedirect()
            locationToolbar.isEnabled = true
         }
      }

      norneNoController.execute(params, locationCallback)
   }

   private fun clearCacheOnce() {
      // This check is per fragment instance, so a second county or city change on the same screen
      // leaves the cache as it is.
      if (!cacheCleared) {
         norneNoController.clearCache(false)
         cacheCleared = true
      }
   }

   private fun showSavedLocationDialog() {
      showDialog(StringResources.getString(R.string.locations_saved_location), false) {
         button(StringResources.getString(R.string.general_next)) {
            AppConfig.reset()
            handleViewState()
         }
      }
   }

   private fun updateToolbar() {
      if (locationView.shouldShowToolbar()) {
         setupToolbar(locationToolbar)
      } else {
         // Clearing the navigation icon leaves the toolbar without its navigation button whenever
         // shouldShowToolbar is false.
         locationToolbar.navigationIcon = null
      }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                             savedInstanceState: Bundle?): View = inflater.inflate(R.layout.activity_choose_location, container, false)

   override fun onResume() {
      super.onResume()
      updateToolbar()
      mainActivity?.onLocationScreenShown()
   }

   override fun onStart() {
      super.onStart()
      if (locationsResponse == null || !locationView.isLoaded) {
         fetchLocations()
      }
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      locationCheckEnabled = false
      locationToolbar.setNavigationClickListener { Router.back() }

      updateToolbar()
      locationView.let {
         it.setFragment(this)
         // These callbacks link the view's events to onLocationsAvailable, to an error dialog, and
         // to a fetch that skips the cache.
         it.setOnLocationsRequested { onLocationsAvailable() }
         it.setOnLocationSelected { error -> showDialog(error, false) { okButton() } }
         it.setOnRetry { fetchLocations(false) }
      }
   }

   override fun inject(appComponent: AppComponent) {
      appComponent.inject(this)
   }

   companion object {

      private const val EXTRA_REDIRECT_MENU_ITEM = "EXTRA_REDIRECT_MENU_ITEM"

      fun newInstance(menuTypeItem: MenuTypeItem): ChooseLocationFragment {
         val args = Bundle()
         args.putSerializable(EXTRA_REDIRECT_MENU_ITEM, menuTypeItem)
         return ChooseLocationFragment().apply { arguments = args }
      }
   }

}
