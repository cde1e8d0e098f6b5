/*
 * Starts from the country, city and district saved in LocationStore, and shows only the progress
 * or error until setLocations brings the server's list. Each row opens a list screen through
 * Router and takes the picked id back through FragmentResults under that row's key. onChosen then
 * sets that level and re-fits the levels below it. The Next button compares the choice with the
 * store to set locationViewState, then calls the owner. Only saveSelection writes the choice to
 * the store.
 */
package com.norneno.presentation.feature.location.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.base.fragment.BaseFragment
import app.location.LocationStore
import app.location.mapper.LocationMapper
import app.locations.ui.LocationListFragment
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationViewState
import com.norneno.data.ws.response.LocationsResponse
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.feature.auth.view.clickableRow
import ru.NorneNo.KemerovoHoshiboshi.R

// The location choice: a country, a city and a district, each picked from its list
class LocationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView {

    /**
     * Set only by requestLocation; it is CHANGED_NOTHING before that.
     */
    var locationViewState = LocationViewState.CHANGED_NOTHING
        private set
    /**
     * Turns true at the first setLocations and never back; render shows the rows and the button
     * only while it is true.
     */
    var isLoaded = false
        private set

    private var countries: List<Country> = emptyList()
    /**
     * Until setLocations these are the stored objects, and only the country's zone and the city
     * and district ids are used to match them.
     */
    private var country: Country? = LocationStore.getCountry()
    private var city: City? = LocationStore.getCity()
    private var district: District? = LocationStore.getDistrict()

    private var fragment: BaseFragment? = null
    private var onLocationsRequested: (() -> Unit)? = null
    private var onLocationSelected: ((String) -> Unit)? = null
    private var onRetry: (() -> Unit)? = null

    /**
     * Countries stay empty until loaded, so a tap before then does nothing, because choose returns
     * on an empty list.
     */
    private val countryRow = context.clickableRow { choose(KEY_COUNTRY, R.string.location_country, countries.map(LocationMapper::toLocationModel)) }
    /**
     * With no country, or a country without cities, the list is empty and the tap does nothing.
     */
    private val cityRow = context.clickableRow { choose(KEY_CITY, R.string.location_city, country?.cityList.orEmpty().map(LocationMapper::toLocationModel)) }
    private val districtRow = context.clickableRow { choose(KEY_DISTRICT, R.string.location_district, city?.districts.orEmpty().map(LocationMapper::toLocationModel)) }
    /**
     * A tap on the error text asks the owner to load again.
     */
    private val errorView = TextView(context).apply { setOnClickListener { onRetry?.invoke() } }
    private val progress = ProgressBar(context)
    private val nextButton = Button(context).apply {
        text = StringResources.getString(R.string.general_next)
        setOnClickListener { requestLocation() }
    }

    init {
        orientation = VERTICAL
        listOf(countryRow, cityRow, districtRow, nextButton, errorView, progress).forEach(::addView)
        // Before loading, render hides the rows and the button.
        render()
    }

    fun setFragment(fragment: BaseFragment) {
        this.fragment = fragment
    }

    fun setOnLocationsRequested(listener: () -> Unit) {
        onLocationsRequested = listener
    }

    fun setOnLocationSelected(listener: (String) -> Unit) {
        onLocationSelected = listener
    }

    fun setOnRetry(listener: () -> Unit) {
        onRetry = listener
    }

    // The saved choice is matched to the server's locations; a list of one is chosen at once
    fun setLocations(response: LocationsResponse) {
        countries = response.data.orEmpty()
        isLoaded = true
        // The saved zone is looked up first. Failing that, a response of exactly one country picks
        // it; two countries without the saved zone give null.
        country = LocationMapper.findCountry(country?.zone, countries) ?: countries.singleOrNull()
        // The city is matched by its id as a string within the chosen country; with no country,
        // both lookups give null.
        selectCity(LocationMapper.findCity(city?.id?.toString(), country?.cityList) ?: country?.cityList?.singleOrNull())
        render()
    }

    private fun selectCity(city: City?) {
        this.city = city
        // The old district id is looked for in the new city. A city without it keeps no district,
        // unless the city has exactly one.
        district = LocationMapper.findDistrict(district?.id?.toString(), city?.districts) ?: city?.districts?.singleOrNull()
    }

    private fun choose(key: String, titleRes: Int, models: List<com.norneno.data.dto.locations.LocationModel>) {
        // Without a fragment there is no owner for the result, so the tap does nothing.
        val owner = fragment ?: return
        if (models.isEmpty()) return
        // The result arrives as Any; a value that is not a String becomes a null id.
        FragmentResults.subscribe(owner, key) { id -> onChosen(key, id as? String) }
        Router.navigate(LocationListFragment.newInstance(StringResources.getString(titleRes), ArrayList(models), key, false))
    }

    private fun onChosen(key: String, id: String?) {
        when (key) {
            KEY_COUNTRY -> {
                country = LocationMapper.findCountry(id, countries)
                // A new country resets the city to its only city, or to none; selectCity then
                // re-fits the district.
                selectCity(country?.cityList?.singleOrNull())
            }
            KEY_CITY -> selectCity(LocationMapper.findCity(id, country?.cityList))
            KEY_DISTRICT -> district = LocationMapper.findDistrict(id, city?.districts)
        }
        render()
    }

    private fun requestLocation() {
        // With any level missing, the owner gets the choose-all text instead of a request.
        if (country == null || city == null || district == null) {
            onLocationSelected?.invoke(StringResources.getString(R.string.locations_choose_all))
            return
        }
        // The first difference wins, checked by zone, then city id, then district id. With no
        // saved district the result is FIRST_START. Same country with a new city gives
        // CHANGED_CITY even when the district differs too.
        locationViewState = when {
            LocationStore.getDistrict() == null -> LocationViewState.FIRST_START
            LocationStore.getZone() != country?.zone -> LocationViewState.CHANGED_COUNTY
            LocationStore.getCityId() != city?.id -> LocationViewState.CHANGED_CITY
            LocationStore.getDistrictId() != district?.id -> LocationViewState.CHANGED_DISTRICT
            else -> LocationViewState.CHANGED_NOTHING
        }
        onLocationsRequested?.invoke()
    }

    // The choice becomes the saved location
    fun saveSelection() {
        LocationStore.setCountry(country)
        LocationStore.setCity(city)
        LocationStore.setDistrict(district)
    }

    /**
     * False when there is no fragment or its basket is null.
     */
    fun hasBasketItems(): Boolean = fragment?.basket?.isEmpty() == false

    fun shouldShowToolbar(): Boolean = LocationStore.isConfigured()

    private fun render() {
        countryRow.text = country?.name ?: StringResources.getString(R.string.location_country)
        cityRow.text = city?.name ?: StringResources.getString(R.string.location_city)
        districtRow.text = district?.name ?: StringResources.getString(R.string.location_district)
        listOf(countryRow, cityRow, districtRow, nextButton).forEach { it.visibility = if (isLoaded) View.VISIBLE else View.GONE }
    }

    fun showNoInternet() {
        // The spinner is hidden before the error shows.
        hideLoading()
        errorView.text = StringResources.getString(R.string.error_loading)
        errorView.visibility = View.VISIBLE
    }

    fun hideLoading() = hideProgress()

    override fun showProgress() {
        // A new load hides an earlier error text.
        errorView.visibility = View.GONE
        progress.visibility = View.VISIBLE
    }

    override fun hideProgress() {
        progress.visibility = View.GONE
    }

    private companion object {
        const val KEY_COUNTRY = "location_country"
        const val KEY_CITY = "location_city"
        const val KEY_DISTRICT = "location_district"
    }
}
