package com.norneno.domain.helpers

import android.content.Context
import app.location.LocationStore
import app.common.data.storage.SettingsProvider
import app.dialogs.DialogUtils
import app.dialogs.IntentResolver
import com.norneno.data.dto.settings.PreOrderSettings
import com.norneno.data.dto.settings.isAlways
import com.norneno.data.dto.settings.isEnable
import com.norneno.data.dto.settings.isOnlyWork
import com.norneno.domain.Basket
import ru.NorneNo.KemerovoHoshiboshi.R

object OrderAvailability {

    fun checkBasket(context: Context, basket: Basket): Boolean {

        val blocked:Boolean = isBlocked()
        if (!blocked) {
            DialogUtils.showDefaultDialog(context)
            return false
        }

        val preOrderActive: Boolean = isPreOrderActive()

        if (basket.isPickup() && !isPickupOpen() && !preOrderActive) {
            DialogUtils.showDialogWithStringRes(
                context,
                R.string.error_shop_pickup_closed,
                onClose = PickupClosedCallback
            )
            return false

        }

        if (!basket.isPickup() && !isDeliveryOpen() && !preOrderActive) {
            DialogUtils.showDialogWithStringRes(
                context,
                R.string.error_shop_delivery_closed,
                onClose = DeliveryClosedCallback
            )
            return false
        }

        if (basket.isPickup() && IntentResolver.isEmpty(LocationStore.pickupAddresses)) {
            DialogUtils.showDialogWithStringRes(
                context,
                R.string.personal_info_not_pickup_address,
                onClose = PickupAddressMissingCallback
            )
            return false
        }

        return true
    }


    fun getPreOrderSettings(): PreOrderSettings? {
        return SettingsProvider.regionalSettings?.preOrderSettings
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

    fun isPreOrderActive(): Boolean {

        return (isDeliveryOpen() && isEnable(getPreOrderSettings()) && isAlways(getPreOrderSettings())) ||
                (!isDeliveryOpen() && isEnable(getPreOrderSettings()) && !isOnlyWork(
                    getPreOrderSettings()
                ))
    }

    fun isBlocked(isDelivery: Boolean? = null): Boolean {


        return !(SettingsProvider.regionalSettings?.info?.options?.isBlockApp == true) &&
                (isDeliveryOpen() && isDelivery != true ||
                        isPickupOpen() && isDelivery != false ||
                        isEnable(getPreOrderSettings()) && !isOnlyWork(getPreOrderSettings()))
    }

}
