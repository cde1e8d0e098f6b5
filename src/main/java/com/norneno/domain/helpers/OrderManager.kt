package com.norneno.domain.helpers

import android.content.Context
import app.dialogs.showDialog
import app.dialogs.toCostText
import app.location.LocationStore
import com.norneno.domain.Basket
import ru.NorneNo.KemerovoHoshiboshi.R

// The basket's check for an order (checkout): not empty, and a delivery reaches the district's least sum
class OrderManager(private val basket: Basket) {

    fun isOrderValid(context: Context): Boolean {
        val minSum = LocationStore.getDeliveryInfo()?.minSum ?: 0.0
        if (!basket.isPickup() && basket.getTotal() < minSum) {
            context.showDialog(StringResources.getString(R.string.order_min_sum).format(minSum.toCostText())) { okButton() }
            return false
        }
        return !basket.isEmpty()
    }
}
