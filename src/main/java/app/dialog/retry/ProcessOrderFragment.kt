/*
 * Runs the checkout screen: it takes an order built by ProcessOrderView and submits it as a plain
 * order, a Google Pay order or a web payment order, then shows a confirmation dialog. The web and
 * 3DS payment screens report back through the "RESULT_PAYMENT" result, and a successful result
 * that carries a transaction id leads to checkTransaction. processView is set in onViewCreated and
 * cleared in onDestroyView, so every view call uses a safe call and becomes a no-op once the view
 * is gone. showOrderSentMessage is where every successful path ends: it logs the purchase, clears
 * BranchDataStore, chooses the text and, on OK, clears the basket and opens order history.
 */
package app.dialog.retry

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.AnalyticsTracker
import app.base.fragment.BaseFragment
import com.norneno.domain.helpers.StringResources
import app.dialogs.showDialog
import app.location.LocationStore
import app.location.mapper.LocationMapper
import app.webpayment.PaymentResult
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.ws.response.SendOrderResponse
import com.norneno.data.ws.response.SendWebOrderResponse
import com.norneno.domain.cache.BranchDataStore
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.helpers.OrderAvailability
import com.norneno.domain.helpers.OrderManager
import com.norneno.domain.payment.GooglePayManager
import com.norneno.domain.requests.TransactionCheckRequest
import com.norneno.domain.requests.SendOrderRequest
import com.norneno.domain.requests.SendPaymentOrderRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView
import com.norneno.presentation.utils.KeyboardUtils
import com.google.gson.JsonObject
import javax.inject.Inject
import ru.NorneNo.KemerovoHoshiboshi.R

class ProcessOrderFragment : BaseFragment() {

    /**
     * Filled by inject(appComponent); only the district-selection result uses it, to check that
     * the order is still valid after the district changes.
     */
    @Inject
    lateinit var orderManager: OrderManager

    /**
     * Reset to 0 only when checkTransaction runs with clearTryCounts true; a call with false keeps
     * the current count and does not show progress again.
     */
    internal var tryCount = 0
    internal var processView: ProcessOrderView? = null
    /**
     * Bound to the main looper; all its pending callbacks are dropped after a successful
     * transaction check and in onDestroyView.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())

    internal fun checkTransaction(transactionId: String, clearTryCounts: Boolean = true) {
        if (clearTryCounts) {
            tryCount = 0
            processView?.showProgress()
        }

        val request = TransactionCheckRequest(transactionId)
        val asyncRequest = AsyncRequest<SendWebOrderResponse>()
        // Failures go to TransactionCheckRetry, which is built with this fragment and the same
        // transaction id.
        asyncRequest.onError(TransactionCheckRetry(this, transactionId))
        asyncRequest.onSuccess { response ->
            processView?.hideProgress()
            // Passing null removes every pending callback and message on this handler, so nothing
            // queued earlier runs after the success dialog.
            mainHandler.removeCallbacksAndMessages(null)
            showOrderSentMessage(true, response.getMessageSettings())
        }
        norneNoController.execute(request, asyncRequest)
    }

    /**
     * Hides progress and offers four choices: check again, pay again, open order history or
     * dismiss. The first three are each built with this fragment and the transaction id.
     */
    internal fun showTransactionNotFound(transactionId: String) {
        processView?.hideProgress()
        showDialog(R.string.error_not_find_transaction) {
            button(R.string.payment_check_transaction_again, onClick = CheckTransactionAction(this@ProcessOrderFragment, transactionId))
            button(R.string.payment_pay_again, onClick = PayAgainAction(this@ProcessOrderFragment, transactionId))
            button(R.string.title_order_history, onClick = OrderHistoryAction(this@ProcessOrderFragment, transactionId))
            cancelButton(onClick = DismissAction)
        }
    }

    /**
     * Called again each time a payment screen opens. A result that is null or not a PaymentResult
     * is ignored.
     */
    private fun subscribeToPaymentResult() {
        FragmentResults.subscribe(this, "RESULT_PAYMENT") { result ->
            val paymentResult = result as? PaymentResult
            if (paymentResult != null) {
                if (paymentResult.isSuccess) {
                    val transactionId = paymentResult.transactionId
                    if (transactionId != null && transactionId.isNotEmpty()) {
                        checkTransaction(transactionId)
                    } else {
                        // A successful payment without a transaction id is treated as paid, and
                        // the message is shown with no server settings.
                        showOrderSentMessage(true, null)
                    }
                } else {
                    // The block given to the retry dialog logs the payment error and resets the
                    // view's payment state.
                    showPayError {
                        AnalyticsTracker.logPaymentError()
                        processView?.resetPayment()
                    }
                }
            }
        }
    }

    private fun isPickup(): Boolean {
        return basket.isPickup()
    }

    /**
     * A response whose isError flag is set still arrives in onSuccess, but it shows the not-sent
     * dialog instead of the confirmation.
     */
    internal fun sendOrder(order: JsonObject) {
        AnalyticsTracker.logSendOrder()
        val sendOrderRequest = SendOrderRequest(order)
        val asyncRequest = AsyncRequest<SendOrderResponse>()
        asyncRequest.setProgressView(processView)
        asyncRequest.onError(SendOrderErrorHandler(this, order))
        asyncRequest.onSuccess { response ->
            if (response.isError) {
                showOrderNotSent()
            } else {
                showOrderSentMessage(false, response.getMessageSettings())
            }
        }
        norneNoController.execute(sendOrderRequest, asyncRequest)
    }

    internal fun sendGooglePayOrder(order: JsonObject?, gpToken: String?) {
        if (order != null && gpToken != null) {
            // Changes the caller's JsonObject in place by adding the Google Pay token as
            // "encrypted_data" before the request is built from it.
            order.addProperty("encrypted_data", gpToken)

            AnalyticsTracker.logGooglePayOrder()
            val sendOrderRequest = SendPaymentOrderRequest(order)
            val asyncRequest = AsyncRequest<SendWebOrderResponse>()
            asyncRequest.setProgressView(processView)
            asyncRequest.onError(GooglePayErrorHandler(this, order, gpToken))
            asyncRequest.onSuccess(GooglePayOrderHandler(this, order, gpToken))
            norneNoController.execute(sendOrderRequest, asyncRequest)
        } else {
            // A missing order or token shows the Google Pay error dialog and sends nothing.
            showDialog(R.string.error_google_pay, block = PayErrorAction)
        }
    }

    internal fun sendWebOrder(order: JsonObject, urlBack: UrlBack) {
        AnalyticsTracker.logWebPaymentOrder()
        val sendOrderRequest = SendPaymentOrderRequest(order)
        val asyncRequest = AsyncRequest<SendWebOrderResponse>()
        asyncRequest.setProgressView(processView)
        // The transaction id returned by the server is passed to the web payment screen together
        // with urlBack.
        asyncRequest.onSuccess { response -> openWebPaymentResult(response.getTransactionId(), urlBack) }
        norneNoController.execute(sendOrderRequest, asyncRequest)
    }

    internal fun showPayError(action: () -> Unit) {
        showDialog(R.string.error_pay_order, false, PayRetryDialog(action))
    }

    internal fun showResendError(action: () -> Unit) {
        showDialog(StringResources.getString(R.string.personal_info_order_resend), false, ResendRetryDialog(action))
    }

    internal fun showOrderNotSent() {
        showDialog(R.string.personal_info_order_not_sent, false, OrderNotSentAction)
    }

    /**
     * The price comes from the fragment arguments. getDouble returns 0.0 for a missing key, and ?:
     * 0.0 covers missing arguments.
     */
    internal fun showOrderSentMessage(isPaidSuccess: Boolean, messageSettings: MessageSettings?) {
        val orderPrice = arguments?.getDouble("EXTRA_ORDER_PRICE") ?: 0.0
        AnalyticsTracker.logPurchase(orderPrice, LocationStore.getCurrencyCode())
        BranchDataStore.clear()

        val isPermanentClient = messageSettings?.getPermanentClient() ?: false
        val paidOrder = messageSettings?.getPrepaymentOrder() ?: false
        val paidOrderAndSuccess = paidOrder && isPaidSuccess
        // This reduces to !isPermanentClient && (!isPaidSuccess || paidOrder). Example: a client
        // who is not permanent, with isPaidSuccess true and prepaymentOrder false, gets false
        // here, so the fallback text is "successfully sent" rather than a contact notice.
        val showContactNotice = !isPermanentClient && (!isPaidSuccess || (isPaidSuccess && paidOrderAndSuccess))
        // && binds tighter than ||, so this reads: delivery open for a delivery order, or pickup
        // open for a pickup order.
        val isOpen = OrderAvailability.isDeliveryOpen() && !isPickup() || OrderAvailability.isPickupOpen() && isPickup()

        // Custom texts from the settings win; otherwise the text depends on prepayment and opening hours
        var message = ""
        // The first matching branch wins, and the last branch (isOpen) covers whatever is left, so
        // exactly one runs. Example: a paid prepayment order outside opening hours takes the first
        // branch.
        when {
            paidOrderAndSuccess && !isOpen -> {
                val prepaymentAndNotWork = messageSettings?.getCustomTexts()?.getPrepaymentAndNotWork()

                // A non-empty custom text from the settings is used as-is. The built-in text is
                // used only when the custom text is null or empty.
                if (!prepaymentAndNotWork.isNullOrEmpty()) {
                    message += prepaymentAndNotWork
                } else {
                    // With no custom text, the paid branches start with the "paid successfully"
                    // string plus a space.
                    message = StringResources.getString(R.string.your_order_paid_success) + " "
                    message += if (showContactNotice) StringResources.getString(R.string.when_we_open_we_contact_with_you) else StringResources.getString(R.string.your_order_successfully_sent)
                }
            }
            paidOrderAndSuccess && isOpen -> {
                val prepaymentAndWork = messageSettings?.getCustomTexts()?.getPrepaymentAndWork()

                if (!prepaymentAndWork.isNullOrEmpty()) {
                    message += prepaymentAndWork
                } else {
                    message = StringResources.getString(R.string.your_order_paid_success) + " "
                    // The minutes come from the settings, with 10 used when the settings or their
                    // minutes value are null.
                    message += if (showContactNotice) String.format(StringResources.getString(R.string.operator_contact_with_you_in_several_minuts), messageSettings?.getMinutes() ?: 10) else StringResources.getString(R.string.your_order_successfully_sent)
                }
            }
            !isOpen -> {
                val notWork = messageSettings?.getCustomTexts()?.getNotWork()

                if (!notWork.isNullOrEmpty()) {
                    message += notWork
                } else {
                    message += if (showContactNotice) StringResources.getString(R.string.when_we_open_we_contact_with_you) else StringResources.getString(R.string.your_order_successfully_sent)
                }
            }
            isOpen -> {
                val work : String? = messageSettings?.getCustomTexts()?.getWork()

                if (!work.isNullOrEmpty()) {
                    message += work
                } else {
                    message += if (showContactNotice) String.format(StringResources.getString(R.string.operator_contact_with_you_in_several_minuts), messageSettings?.getMinutes() ?: 10) else StringResources.getString(R.string.your_order_successfully_sent)
                }
            }
        }

        // The dialog is built on context, and pressing OK clears the basket even when
        // navigationListener is null. Order history opens only when a listener is present.
        context.showDialog(StringResources.getString(R.string.thanks), message, false) {
            okButton {
                basket.clear()
                if (navigationListener != null) {
                    navigationListener!!.openMenuItem(MenuTypeItem.ORDER_HISTORY, true)
                }
            }
        }
    }

    internal fun openWebPaymentResult(transactionId: String, urlBack: UrlBack
    ) {
        // The subscription is made before navigating, so the payment screen's result has a
        // receiver when it comes back.
        subscribeToPaymentResult()
        Router.navigate(ProductNavigator.webPayment(transactionId, urlBack))
    }

    internal fun openPaymentResult(d3s: D3S) {
        subscribeToPaymentResult()
        Router.navigate(ProductNavigator.payment3ds(d3s))
    }

    /**
     * The request and result codes are handed to GooglePayManager to get a token. A null token or
     * the "GOOGLE_PAY_CANCELLED" marker does nothing; otherwise the order stored by
     * GooglePayManager is sent with the token.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val token = GooglePayManager.getPaymentToken(requestCode, resultCode, data)
        if (token != null && token != "GOOGLE_PAY_CANCELLED")
            sendGooglePayOrder(GooglePayManager.getPendingOrder(), token)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.personal_info_activity, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops pending handler work and the view reference, so late network callbacks see a null
        // processView.
        mainHandler.removeCallbacksAndMessages(null)
        processView = null
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start and leaves the screen when the basket is empty or fails
        // OrderAvailability.checkBasket.
        if (basket.isEmpty() || !OrderAvailability.checkBasket(context, basket)) {
            Router.exit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        KeyboardUtils.hideKeyboard(this)
        // Runs before the view is wired, which happens below.
        restartIfInvalid()

        // If the root view is not a ProcessOrderView, processView stays null and none of the
        // listeners below are attached.
        processView = view as? ProcessOrderView
        val orderPrice = arguments?.getDouble("EXTRA_ORDER_PRICE") ?: 0.0
        processView?.setOrderPrice(orderPrice)
        processView?.setListener(object : ProcessOrderView.OrderListener {
            override fun onPayByUrl(order: JsonObject, urlBack: UrlBack) {
                sendWebOrder(order, urlBack)
            }

            override fun onSendOrder(order: JsonObject) {
                sendOrder(order)
            }

            override fun onGooglePay(order: JsonObject, merchantId: String, gateway: String) {
                // Starts the Google Pay flow with GooglePayManager.REQUEST_CODE and the order; the
                // outcome returns through handleActivityResult.
                GooglePayManager.requestPayment(requireFragmentHost(), LocationStore.getCurrencyCode(), merchantId, gateway, GooglePayManager.REQUEST_CODE, order)
            }
        })
        processView?.setSelectUserAddressListener {
            // Each tap subscribes to "result_address" and then opens the address list. A chosen
            // Address updates the view and recalculates delivery.
            FragmentResults.subscribe(this, "result_address") { address ->
                val selected = address as? Address
                if (selected != null) {
                    processView?.setUserAddress(selected)
                    processView?.refreshDelivery()
                }
            }
            Router.navigate(ProductNavigator.userAddresses(true))
        }
        processView?.setSelectPickupAddressListener {
            // Only a result of type PickupAddress is applied; any other value is ignored.
            FragmentResults.subscribe(this, "PickupAddress") { address ->
                val selected = address as? PickupAddress
                if (selected != null) {
                    processView?.setPickupAddress(selected)
                }
            }
            Router.navigate(ProductNavigator.pickupAddresses())
        }
        processView?.setSelectLocationListener {
            FragmentResults.subscribe(this, "REQUEST_DISTRICT") { result ->
                if (result is Boolean && result) {
                    processView?.refreshDelivery()

                    if (!orderManager.isOrderValid(context)) {
                        if (navigationListener != null) navigationListener!!.openMenuItem(MenuTypeItem.BASKET, true)
                    }
                }
            }

            // Districts of the current city are mapped to location models; a null city or district
            // list gives an empty list.
            val districts = LocationStore.getCity()?.districts?.map {
                LocationMapper.toLocationModel(it) }.orEmpty()

            val data = ArrayList(districts)
            // The same "REQUEST_DISTRICT" key is passed to the picker so that its result reaches
            // the subscription above.
            Router.navigate(ProductNavigator.selectLocation(
                StringResources.getString(R.string.location_district),
                data,
                "REQUEST_DISTRICT",
                true))
        }
        if (isPickup()) {
            val addresses = LocationStore.getPickupAddresses()
            // A pickup order with no pickup addresses (null or empty) leaves the screen; otherwise
            // the view gets the list.
            if (addresses.isNullOrEmpty()) Router.exit()
            else processView?.setPickupAddresses(addresses)
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        /**
         * Stores the price under "EXTRA_ORDER_PRICE", the key that onViewCreated and
         * showOrderSentMessage read back.
         */
        fun newInstance(orderPrice: Double): ProcessOrderFragment {
            val data = Bundle()
            data.putDouble("EXTRA_ORDER_PRICE", orderPrice)

            val fragment = ProcessOrderFragment()
            fragment.arguments = data

            return fragment
        }
    }

}
