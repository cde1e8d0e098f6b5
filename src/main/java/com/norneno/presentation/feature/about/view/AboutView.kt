package com.norneno.presentation.feature.about.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dialogs.bindView
import app.dialogs.setVisible
import app.pickup.map.PickupMarkers
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.Marker
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.about.About
import com.norneno.presentation.base.view.LoadingView
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * The about screen: the shop's text, the district's phone and working days, and the city's pickup
 * addresses, listed and on the map. The map view follows the screen's lifecycle; where Google Play
 * services are absent it shows its own notice instead of a map. Pulled down, the screen reloads.
 */
class AboutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LoadingView, DefaultLifecycleObserver {

    private val refresh by bindView<SwipeRefreshLayout>(R.id.about_refresh)
    private val scroll by bindView<ScrollView>(R.id.about_scroll)
    private val text by bindView<TextView>(R.id.about_text)
    private val phone by bindView<TextView>(R.id.about_phone)
    private val hours by bindView<TextView>(R.id.about_hours)
    private val addresses by bindView<TextView>(R.id.about_addresses)
    private val map by bindView<MapView>(R.id.about_map)

    private var markers: List<Marker> = emptyList()

    fun setAboutData(about: About, phone: String?, workDays: String?, pickupAddresses: List<PickupAddress>?) {
        text.text = about.text
        this.phone.text = phone
        this.phone.setVisible(!phone.isNullOrEmpty())
        hours.text = workDays
        findViewById<TextView>(R.id.about_hours_title).setVisible(!workDays.isNullOrEmpty())
        addresses.text = pickupAddresses.orEmpty().joinToString("\n") { "${it.name}: ${it.address}" }
        addresses.setVisible(!pickupAddresses.isNullOrEmpty())
        map.setVisible(!pickupAddresses.isNullOrEmpty())
    }

    // The markers of the addresses replace the map's former ones once the map is ready
    fun showPickupAddresses(pickupAddresses: List<PickupAddress>?) {
        map.getMapAsync { googleMap ->
            markers.forEach { it.remove() }
            markers = PickupMarkers.addMarkers(context, googleMap, pickupAddresses.orEmpty())
        }
    }

    // Opened from the shop-closed dialog: the working days are scrolled to
    fun onAboutShown() {
        scroll.post { scroll.smoothScrollTo(0, hours.top) }
    }

    fun setOnReloadListener(listener: () -> Unit) = refresh.setOnRefreshListener(listener)

    override fun showProgress() {
        refresh.isRefreshing = true
    }

    override fun hideProgress() {
        refresh.isRefreshing = false
    }

    override fun onCreate(owner: LifecycleOwner) = map.onCreate(null)

    override fun onStart(owner: LifecycleOwner) = map.onStart()

    override fun onResume(owner: LifecycleOwner) = map.onResume()

    override fun onPause(owner: LifecycleOwner) = map.onPause()

    override fun onStop(owner: LifecycleOwner) = map.onStop()

    override fun onDestroy(owner: LifecycleOwner) = map.onDestroy()
}
