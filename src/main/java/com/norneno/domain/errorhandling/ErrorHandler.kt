/*
 * Turns domain exceptions into what the user sees. handleError logs every throwable, then picks
 * one branch by exception type. That branch either shows a dialog on the current MainActivity,
 * clears the basket through a dialog callback, or clears the stored session. Dialog text comes
 * from a string resource (showErrorResource) or from a formatted string (showMessage), and each
 * dialog can carry a (Context) -> Unit callback, wrapped in ResourceAction or MessageAction. Every
 * dialog path first asks MainActivity.current() and does nothing when it returns null, so an error
 * raised with no current activity is only logged.
 */
package com.norneno.domain.errorhandling

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.annotation.StringRes
import app.location.LocationStore
import app.location.SessionHolder
import app.dialogs.showDialog
import com.norneno.domain.helpers.StringResources
import app.dialog.StoreDialog
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.exception.CartNotArrayException
import com.norneno.domain.exception.ChainNotWorkException
import com.norneno.domain.exception.ClientNoFoundException
import com.norneno.domain.exception.ConnectionException
import com.norneno.domain.exception.DebugErrorException
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.DeviceBlockedException
import com.norneno.domain.exception.EmptyFoodException
import com.norneno.domain.exception.FindItemException
import com.norneno.domain.exception.FindLocationException
import com.norneno.domain.exception.FindOrderInLastDaysException
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.IncorrectPhoneException
import com.norneno.domain.exception.InfoDeliveryException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.ServerException
import com.norneno.domain.exception.SessionNotFountException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.exception.WorkTimeException
import com.norneno.domain.exception.WrongCaptchaException
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.presentation.feature.main.activity.MainActivity
import javax.inject.Inject
import ru.NorneNo.KemerovoHoshiboshi.R

class ErrorHandler {
    /**
     * Set by the init block, and read only in the CartNotArrayException callback.
     */
    @Inject lateinit var basket: Basket

    private val closeAction: (Context) -> Unit = CloseAction.action

    init {
        // Runs during construction, so basket is injected before handleError can reach the branch
        // that clears it; reading it uninitialized would throw
        // UninitializedPropertyAccessException.
        App.instance.appComponent().inject(this)
    }

    fun handleError(error: Throwable) {
        // Logging comes before the dispatch, so an error that matches no branch below is still
        // recorded even though nothing is shown.
        ErrorLogger.log(error)
        // when takes the first is-branch that matches, so if one listed exception class extends
        // another listed later, the earlier branch wins.
        when (error) {
            is DeviceBlockedException -> {
                showUserBlockedDialog(error.userId, error.phone)
            }
            is ChainNotWorkException -> {
                showErrorResource(R.string.error_firm_off, ChainNotWorkRetry.action)
            }
            is DebugErrorException -> {
                showDebugError(error)
            }
            is DeprecatedApiException -> {
                showApiNotSupported()
            }
            is FindItemException -> {
                showFindItemError(error)
            }
            is FindLocationException -> {
                showErrorResource(R.string.error_find_district_branch, FindLocationRetry.action)
            }
            is ClientNoFoundException -> {
                showErrorResource(R.string.error_find_client, ClientNotFoundRetry.action)
            }
            is InfoDeliveryException -> {
                showDeliveryInfoError()
            }
            is CartNotArrayException -> {
                // The lambda is passed as the dialog callback, so the basket is cleared only when
                // that callback fires, not when the error arrives.
                showErrorResource(R.string.error_cart_not_array) { basket.clear() }
            }
            is WorkTimeException -> {
                showErrorResource(R.string.error_work_time, WorkTimeRetry.action)
            }
            is ConnectionException -> {
                showErrorResource(R.string.error_connection, ConnectionRetry.action)
            }
            is LimitIntervalException -> {
                // showMessage drops null or empty text, so this error shows nothing unless it
                // carries a message.
                showMessage(error.message, null)
            }
            is UnknownException -> {
                showUnknownError(error)
            }
            is FindOrderInLastDaysException -> {
                showErrorResource(R.string.error_find_order_in_last_days, null)
            }
            is FoodNotStockException -> {
                showFoodNotStockError(error)
            }
            is EmptyFoodException -> {
                showErrorResource(R.string.error_empty_foods, EmptyFoodRetry.action)
            }
            is IncorrectPhoneException -> {
                showErrorResource(R.string.error_incorrect_phone, null)
            }
            is WrongCaptchaException -> {
                showErrorResource(R.string.general_error_captcha, null)
            }
            is SessionNotFountException -> {
                // No dialog is shown for a missing session; the stored session is only reset to
                // null.
                clearSession()
            }
            is ServerException -> {
                // ExceptionMapper builds a ServerException with an empty string when a response
                // has no server message; if that becomes its message, showMessage returns early
                // and no dialog appears.
                showMessage(error.message, null)
            }
        }
    }

    private fun clearSession() {
        SessionHolder.setSession(null)
    }

    private fun showDebugError(e: DebugErrorException) {
        // The resource string is a format pattern that the exception message fills; with a %s
        // placeholder, a null message prints as the text null.
        val message = StringResources.getString(R.string.error_debug).format(e.message)
        showMessage(message, NoInternetRetry.action)
    }

    private fun showFindItemError(e: FindItemException) {
        // With no current activity, the controller is not refreshed and no dialog appears.
        MainActivity.current()?.let { activity ->
            activity.norneNoController.refresh()
            val msg = StringResources.getString(R.string.error_find_item).format(e.message)
            showMessage(msg, FindItemRetry.action)
        }
    }

    private fun showDeliveryInfoError() {
        MainActivity.current()?.let { activity ->
            val branchId = LocationStore.getBranchId()
            val districtId = LocationStore.getDistrictId()
            // The branch and district ids currently held in LocationStore fill the placeholders,
            // in that argument order.
            val message = StringResources.getString(R.string.error_info_delivery)
                .format(branchId, districtId)

            // The reload starts before the dialog opens, not from its callback.
            activity.norneNoController.reload()
            showMessage(message, InfoDeliveryRetry.action)
        }
    }

    private fun showFoodNotStockError(e: FoodNotStockException) {
        MainActivity.current()?.let { activity ->
            activity.norneNoController.refresh()
            // The arguments go in as name, stock count, then needed count, and must match the
            // placeholder order of the resource.
            val message = StringResources.getString(R.string.error_stock_food).format(
                e.name,
                e.stockCount,
                e.needCount)
            showMessage(message, FoodNotStockRetry.action)
        }
    }

    private fun showUnknownError(e: UnknownException) {
        val message = StringResources.getString(R.string.error_unknown).format(e.message)
        showMessage(message, UnknownRetry.action)
    }

    private fun showUserBlockedDialog(userId: String?, phone: String?) {
        MainActivity.current()?.run {
            // A missing or non-numeric userId becomes -1 (for example "12a" gives -1), and -1 is
            // both printed in the message and used to pick the close-only dialog.
            val uid = userId?.toIntOrNull() ?: -1
            val msg = StringResources.getString(R.string.error_user_blocked).format(uid)

            // The call button is offered only when there is a numeric user id and a non-empty
            // phone; otherwise the dialog has only a close button.
            if (uid == -1 || phone.isNullOrEmpty()) {
                showDialog(null, msg, isCancelable(), null) {
                    button(R.string.general_close) { closeAction(this@run) }
                }
            } else {
                showDialog(null, msg, isCancelable(), null) {
                    button(R.string.general_call, dismiss = false) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                // ACTION_VIEW with a tel: URI asks the system to open a dialer
                                // with the number filled in, rather than placing the call.
                                data = Uri.parse("tel:$phone")
                            }
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            showDialog(R.string.error_not_call_applications) { okButton { CallRetry.action(this@run) } }
                            ErrorLogger.log(e)
                        }
                    }
                    button(R.string.general_close) { closeAction(this@run) }
                }
            }
        }
    }

    private fun showMessage(message: String?, function: ((Context) -> Unit)?) {
        // Null or empty text suppresses the dialog completely, so any callback passed with it
        // never runs.
        if (message.isNullOrEmpty()) return
        MainActivity.current()?.let {
            it.showDialog(null, message, isCancelable(), null, MessageAction(function, it))
        }
    }

    private fun showErrorResource(@StringRes messageRes: Int, function: ((Context) -> Unit)?) {
        MainActivity.current()?.let {
            // Only resource dialogs check isDestroyed and isFinishing before showing; showMessage
            // shows without this check.
            if (!it.isDestroyed && !it.isFinishing) {
                it.showDialog(messageRes, isCancelable(), ResourceAction(function, it))
            }
        }
    }

    /**
     * Every dialog from this class is shown with cancelable set to false.
     */
    private fun isCancelable() = false

    private fun showApiNotSupported() {
        MainActivity.current()?.let { context -> StoreDialog(context, R.string.error_not_support_api, true).show() }
    }
}
