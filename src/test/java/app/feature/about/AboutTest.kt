/*
 * Tests the About screen and the pickup map markers. The first test changes the seeded about text
 * under key 11 before the activity opens, then finds the text, phone, hours and pickup lines on
 * screen. The second replaces Play services' map side with dynamic proxies built by delegate. The
 * camera factory returns its method name and arguments wrapped, the bitmap factory returns a
 * wrapped 0, and the map records each added MarkerOptions and each moveCamera. It then checks
 * which addresses get markers, their tags, title and snippet, and the camera move.
 */
package app.feature.about

import app.pickup.map.PickupMarkers
import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.dynamic.ObjectWrapper
import com.google.android.gms.internal.maps.zzi
import com.google.android.gms.internal.maps.zzx
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate
import com.google.android.gms.maps.internal.IGoogleMapDelegate
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.findText
import stubs.server.startTestServer
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    @Test
    fun aboutShowsTheBranchTextWithTheDistrictsPhoneAndHours() {
        chooseTestLocation(server)
        // The entry is changed in server.state before the activity loads it.
        server.state.getAsJsonObject("about").getAsJsonObject("11").addProperty("text", "Rolls since 2010")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.openMenuItem(MenuTypeItem.ABOUT)

        val screen = activity.window.decorView
        awaitMain { screen.findText("Rolls since 2010") != null }
        assertNotNull(screen.findText("+73842000001"))
        assertNotNull(screen.findText("Mon-Fri 10:00-22:00\nSat-Sun 11:00-23:00"))
        assertNotNull(screen.findText("Hoshi on Sovetsky: Sovetsky av. 1\nHoshi on Lenina: Lenina av. 60"))
    }

    // Play services' side of the map, which isn't on this host: the markers and camera moves are recorded
    private inline fun <reified T> delegate(crossinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args -> answer(method.name, args ?: arrayOf()) } as T

    @Test
    fun markersGoToAddressesWithCoordinatesTheCameraOnOneOrAroundAll() {
        val placed = mutableListOf<MarkerOptions>()
        val camera = mutableListOf<List<Any?>>()
        // Each camera update becomes a wrapped list of the factory method's name followed by its
        // arguments, which moveCamera unwraps and records.
        CameraUpdateFactory.zza(delegate<ICameraUpdateFactoryDelegate> { name, args -> ObjectWrapper.wrap(listOf(name) + args) })
        BitmapDescriptorFactory.zza(delegate<zzi> { _, _ -> ObjectWrapper.wrap(0) })
        val map = GoogleMap(delegate<IGoogleMapDelegate> { name, args ->
            when (name) {
                "addMarker" -> {
                    // Records the options and answers with a marker proxy. zzi returns the
                    // options' position, and whatever zzx receives, zzh returns.
                    val options = (args[0] as MarkerOptions).also { placed += it }
                    var tag: IObjectWrapper? = null
                    delegate<zzx> { method, markerArgs ->
                        when (method) {
                            "zzi" -> options.position
                            "zzx" -> tag = markerArgs[0] as IObjectWrapper
                            "zzh" -> tag
                            else -> null
                        }
                    }
                }
                "moveCamera" -> camera.add(ObjectWrapper.unwrap(args[0] as IObjectWrapper) as List<Any?>)
                else -> null
            }
        })
        val context = RuntimeEnvironment.getApplication()
        val one = PickupAddress(1, "Sovetsky", null, 55.35f, 86.08f)

        // Address 2 has no coordinates and address 3 has latitude 0, and neither gets a marker.
        // Only address 1 does, tagged 1.
        val markers = PickupMarkers.addMarkers(context, map, listOf(one, PickupAddress(2, "No place"), PickupAddress(3, "Zero", null, 0f, 86f)))
        assertEquals(listOf(1), markers.map { it.tag })
        // Without a snippet argument the snippet is Build a route.
        assertEquals("Sovetsky" to "Build a route", placed.single().let { it.title to it.snippet })
        val position = LatLng(55.35f.toDouble(), 86.08f.toDouble())
        // With one marker the camera moves to it at zoom 15.
        assertEquals(listOf("newLatLngZoom", position, 15f), camera.single())

        val other = PickupAddress(4, "Lenina", null, 55.36f, 86.12f)
        // With two markers, tagged 1 and 4, the passed snippet replaces the default.
        assertEquals(listOf(1, 4), PickupMarkers.addMarkers(context, map, listOf(one, other), "Pick up here").map { it.tag })
        assertEquals("Pick up here", placed.last().snippet)
        // With several markers the camera fits bounds that contain both positions.
        assertEquals("newLatLngBoundsWithSize", camera.last()[0])
        val bounds = camera.last()[1] as LatLngBounds
        assertTrue(bounds.contains(position) && bounds.contains(LatLng(55.36f.toDouble(), 86.12f.toDouble())))
    }
}
