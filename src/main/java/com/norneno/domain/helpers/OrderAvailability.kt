/*
 * Decides whether an order can be placed from opening hours, pre-order settings and the app-block
 * option, and shows a dialog when the basket can't go ahead. Open checks go through DayOffChecker
 * and pre-order checks read the regional settings at call time. checkBasket runs the checks in a
 * fixed order and stops at the first failure. The dialog callbacks then switch the pickup flag of
 * the current MainActivity's basket.
 */
package com.norneno.domain.helpers

import android.content.Context
import app.location.LocationStore
import app.location.SettingsProvider
import app.dialogs.CollectionUtils
import app.dialogs.showDialog
import app.dialogs.showNotWorkDialog
import com.norneno.data.dto.settings.PreOrderSettings
import com.norneno.data.dto.settings.isAlways
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.domain.Basket
import com.norneno.presentation.feature.main.activity.MainActivity
import ru.NorneNo.KemerovoHoshiboshi.R

object OrderAvailability {

    fun checkBasket(context: Context, basket: Basket): Boolean {

        val available:Boolean = isOrderAvailable()
        if (!available) {
            context.showNotWorkDialog()
            return false
        }

        val preOrderActive: Boolean = isPreOrderActive()

        // Example: a pickup basket with pickup closed and no active pre-order shows the
        // pickup-closed dialog; if a pre-order is active, the basket passes this check.
        if (basket.isPickup() && !isPickupOpen() && !preOrderActive) {
            context.showDialog(R.string.error_shop_pickup_closed) { okButton(PickupClosedCallback) }
            return false

        }

        if (!basket.isPickup() && !isDeliveryOpen() && !preOrderActive) {
            context.showDialog(R.string.error_shop_delivery_closed) { okButton(DeliveryClosedCallback) }
            return false
        }

        // Runs after the hours checks, so a pickup basket with no pickup addresses fails here even
        // when pickup is open or a pre-order is active.
        if (basket.isPickup() && CollectionUtils.isEmpty(LocationStore.getPickupAddresses())) {
            context.showDialog(R.string.personal_info_not_pickup_address) { okButton(PickupAddressMissingCallback) }
            return false
        }

        return true
    }


    fun getPreOrderSettings(): PreOrderSettings? {
        return SettingsProvider.getRegionalSettings()?.preOrderSettings
    }

    fun isDeliveryOpen(): Boolean {
        return DayOffChecker.checkDeliveryOpen()
    }

    fun isPreOrderOnly(): Boolean {
        return isPickupOpen() && !isDeliveryOpen()
    }

    fun isPickupOpen(): Boolean {
        return DayOffChecker.checkPickupOpen()
    }

    /**
     * With delivery open, the pre-order settings must be enabled and isAlways; with delivery
     * closed, they must be enabled and not isOnlyWork.
     */
    fun isPreOrderActive(): Boolean {

        return (isDeliveryOpen() && getPreOrderSettings().isEnable() && getPreOrderSettings().isAlways()) ||
                (!isDeliveryOpen() && getPreOrderSettings().isEnable() && !getPreOrderSettings().isOnlyWork())
    }

    /**
     * A null isDelivery accepts either open mode, true needs delivery open and false needs pickup
     * open. An enabled pre-order without isOnlyWork passes in any case, but isBlockApp set to true
     * blocks everything.
     */
    fun isOrderAvailable(isDelivery: Boolean? = null): Boolean {


        return !(SettingsProvider.getRegionalSettings()?.info?.options?.isBlockApp == true) &&
                (isDeliveryOpen() && isDelivery != false ||
                        isPickupOpen() && isDelivery != true ||
                        getPreOrderSettings().isEnable() && !getPreOrderSettings().isOnlyWork())
    }

    // The basket's screen opens next with what the shop still offers: delivery instead of a pickup it refused,
    // pickup (with addresses) instead of a closed delivery
    private val PickupClosedCallback: () -> Unit = { MainActivity.current()?.basket?.pickup = false }
    private val DeliveryClosedCallback: () -> Unit = {
        if (isPickupOpen() && !CollectionUtils.isEmpty(LocationStore.getPickupAddresses())) MainActivity.current()?.basket?.pickup = true
    }
    private val PickupAddressMissingCallback: () -> Unit = PickupClosedCallback
}
