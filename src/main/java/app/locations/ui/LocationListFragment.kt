/*
 * Shows a list of locations and returns the chosen id to the caller through setResult, using the
 * request key given to newInstance. The list is passed through the companion's shared
 * cachedLocations, not through the arguments: newInstance fills it, onViewCreated reads it, and
 * selectLocation empties it. With updateDistrict set, a chosen district is stored in LocationStore
 * and branch data is loaded before the screen closes. That load's subscription is dropped in
 * onDestroyView.
 */
package app.locations.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel
import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.presentation.base.navigation.FragmentResults.setResult
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.toolbar.ToolbarAction
import app.location.LocationStore
import app.base.fragment.BaseFragment
import app.location.mapper.LocationMapper
import app.main.BranchManager
import app.dialogs.hide
import app.dialogs.invisible
import app.dialogs.show
import app.dialogs.showDialog
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_location_list.*
import ru.NorneNo.KemerovoHoshiboshi.R

class LocationListFragment : BaseFragment() {

   @Inject lateinit var branchManager: BranchManager

   private fun selectLocation(id: String?) {
      // The list is emptied on every selection, including the early exit below, so the next
      // newInstance starts with only its own list.
      cachedLocations.clear()
      val key = arguments?.getString(LOCATION_KEY)
      // Without an id or a request key, the screen closes with no result.
      if (id == null || key == null) {
         Router.back()
         return
      }

      // The district path runs only when updateDistrict was requested and the id matches a
      // district of the stored city; otherwise the plain id is returned.
      if (arguments?.getBoolean(UPDATE_DISTRICT) == true) {
         val district = LocationMapper.findDistrict(id, LocationStore.getCity()?.districts)
         if (district != null) {
            applyDistrict(key, district)
            return
         }
      }

      setResult(this@LocationListFragment, key, id)
      Router.back()
   }

   private fun applyDistrict(key: String, district: District) {
      // Choosing the district that is already stored returns true at once, without loading branch
      // data.
      when(LocationStore.getDistrict()?.id) {
         district.id -> {
            setResult(this@LocationListFragment, key, true)
            Router.back()
         }
         else -> {
            val originalDistrict = LocationStore.getDistrict()
            // The new district is stored before the load starts; on error the previous value,
            // which may be null, is restored and the screen closes.
            LocationStore.setDistrict(district)

            locationListProgress.show()

            val branchCallback = AsyncRequest<BranchDataResponse>().apply {
               onError {
                  if (it is NoInternetException) showDialog(R.string.error_loading)
                  LocationStore.setDistrict(originalDistrict)
                  locationListProgress.hide()
                  Router.back()
               }
               onSuccess {
                  locationListProgress.hide()
                  mainActivity?.onBranchLoaded()
                  // When checkBranch returns true, the basket screen opens with history cleared
                  // and no result is set for the caller.
                  when(basket.checkBranch(context, it)) {
                     true -> navigationListener?.openMenuItem(MenuTypeItem.BASKET, clearHistory = true)
                     false -> {
                        setResult(this@LocationListFragment, key, true)
                        Router.back()
                     }
                  }
               }
            }
            // BRANCH_DATA tags this subscription so onDestroyView can drop it if the view is
            // destroyed during the load.
            branchManager.load(branchCallback, BRANCH_DATA)
         }
      }
   }

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      return inflater.inflate(R.layout.activity_location_list, container, false)
   }

   override fun onDestroyView() {
      super.onDestroyView()
      branchManager.unsubscribe(BRANCH_DATA)
   }

   override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
      super.onViewCreated(view, savedInstanceState)
      locationCheckEnabled = false

      val title = arguments?.getString(EXTRA_LOCATION_TITLE) ?: ""

      locationListToolbar.setTitle(title)
      locationListToolbar.setNavigationClickListener { Router.back() }

      // With an empty list, only the title and back navigation are set up; a single entry is
      // selected at once, without showing the list.
      if (cachedLocations.isEmpty()) return
      if (cachedLocations.size == 1) {
         selectLocation(cachedLocations[0].modelId)
         return
      }

      locationListView.apply {
         setLocations(cachedLocations)
         setOnLocationSelected { selectLocation(it) }
         setup()
         // The toolbar becomes invisible while the list scrolls and is shown again when scrolling
         // stops.
         setOnScrollChanged { isScrolling ->
            when {
               isScrolling -> locationListToolbar.invisible()
               else -> locationListToolbar.show()
            }
         }
      }

      locationListToolbar.addAction(ToolbarAction().apply {
         icon = R.drawable.ic_action_search
         this.title = R.string.general_search
         onClick { locationListView.showSearch(true) }
      })
   }

   override fun inject(appComponent: AppComponent) {
      appComponent.inject(this)
   }

   companion object {

      private const val EXTRA_LOCATION_TITLE = "location_title"
      private const val LOCATION_KEY = "location_key"
      private const val UPDATE_DISTRICT = "update_district"
      private const val BRANCH_DATA = "location_list"

      /**
       * This list is shared by all instances and, unlike the arguments Bundle, lives in the
       * companion object for the whole process.
       */
      private val cachedLocations: MutableList<LocationModel> = mutableListOf()

      fun newInstance(title: String, list: ArrayList<LocationModel>?, requestKey: String, updateDistrict: Boolean)
            : LocationListFragment {
         val args = Bundle()
         args.putString(EXTRA_LOCATION_TITLE, title)
         args.putString(LOCATION_KEY, requestKey)
         args.putBoolean(UPDATE_DISTRICT, updateDistrict)

         cachedLocations.clear()
         list?.let { cachedLocations.addAll(it) }
         return LocationListFragment().apply { arguments =  args }
      }
   }
}
