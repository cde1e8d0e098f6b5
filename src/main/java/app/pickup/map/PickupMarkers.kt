package app.pickup.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.DisplayMetrics
import android.view.WindowManager
import com.norneno.domain.helpers.StringResources
import app.dialogs.accentColor
import app.graphics.ImageTinter
import com.norneno.data.dto.PickupAddress
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import ru.NorneNo.KemerovoHoshiboshi.R

object PickupMarkers {

    /**
     * Добавляет маркеры под переданный список адресов
     *
     * @param context окружение
     * @param googleMap гугл-карта
     * @param pickupAddresses список адресов самовывоза
     * @param markerSnippet подпись маркера
     *
     * @return список маркеров, которые нанесли на карту
     */
    fun addMarkers(context: Context, googleMap: GoogleMap,
                   pickupAddresses: List<PickupAddress>, markerSnippet: String?= null): List<Marker> {

        // With no addresses, no markers are added and the camera is not moved.
        if (pickupAddresses.isEmpty()) {
            return emptyList()
        }

        // Если переданный список адресов содержит 1 адрес, то отображаем этот адрес в центре
        // Если больше, то рисуем все точки и вписываем их в границы карты

        // Иконка метки
        val pinBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.ic_map_pin)
            .copy(Bitmap.Config.ARGB_8888, true)

        // Перекрашиваем иконку
        if (pinBitmap != null) {
            // Tints the mutable ARGB_8888 copy in place. This one tinted bitmap is the icon for
            // every marker.
            ImageTinter.tint(pinBitmap, context.accentColor())
        }

        val result: MutableList<Marker> = ArrayList()
        val latLngBoundsBuilder = LatLngBounds.builder()
        // A null or 0.0 latitude or longitude counts as missing, so a point lying exactly on the
        // equator or the prime meridian is skipped too.
        for(pickupAddress in pickupAddresses) {
            // Пропускаем адреса без координат
            if (pickupAddress.latitude == null || pickupAddress.latitude == 0.0f) {
                continue
            }

            if (pickupAddress.longitude == null || pickupAddress.longitude == 0.0f) {
                continue
            }

            // Both values were checked for null just above.
            val latLng = LatLng(pickupAddress.latitude!!.toDouble(), pickupAddress.longitude!!.toDouble())
            latLngBoundsBuilder.include(latLng)

            val markerOptions = MarkerOptions()
            markerOptions.position(latLng)
            markerOptions.title(pickupAddress.name)
            markerOptions.snippet(markerSnippet ?: StringResources.getString(R.string.about_map_build_route))

            if (pinBitmap != null) {
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pinBitmap))
            }

            // If addMarker returns null, that address is left out of the result.
            val marker = googleMap.addMarker(markerOptions) ?: continue
            // The tag carries the address id.
            marker.setTag(pickupAddress.id)

            result.add(marker)
        }

        val cameraHeight = context.resources.getDimensionPixelOffset(R.dimen.about_camera_height)
        // The padding is 10% of the camera height. For example, a 300 px height gives 30 px of
        // padding.
        val padding = 0.1 * cameraHeight

        // Определяем ширину экрана
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        val metrics = DisplayMetrics()
        display.getMetrics(metrics)
        // The bounds fit uses the full screen width together with the camera height from
        // resources.
        val cameraWidth = metrics.widthPixels

        // The camera moves only when at least one marker was added. Two or more markers are fitted
        // into the bounds, and a single marker is centred at zoom 15.
        if (result.size > 1) {

            // Если в адресах 2 точки и более, фигачим карту под них
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBoundsBuilder.build(), cameraWidth, cameraHeight, padding.toInt()))
        } else if (result.size == 1) {

            // Позиционируемся в точку
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(result[0].position, 15f))
        }

        return result
    }

}
