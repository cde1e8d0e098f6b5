package app.dialog.retry

import app.dialog.DialogBuilder
import com.google.gson.JsonObject
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.ws.response.SendWebOrderResponse
import com.norneno.domain.errorhandling.ErrorHandler
import com.norneno.domain.exception.NoInternetException
import com.norneno.presentation.feature.personalinfo.view.ProcessOrderView

// The checkout's dialog actions and request handlers (ProcessOrderFragment)

// The transaction is not confirmed (yet): checked again 3 times, 2 s apart, then reported not found
internal class TransactionCheckRetry(private val fragment: ProcessOrderFragment, private val transactionId: String) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        // tryCount is compared before it is raised. At 0, 1 and 2 a check is posted to mainHandler
        // after 2000 ms, and at 3 not found is shown.
        if (fragment.tryCount++ < 3) fragment.mainHandler.postDelayed({ fragment.checkTransaction(transactionId, false) }, 2000)
        else fragment.showTransactionNotFound(transactionId)
    }
}

/**
 * Checks the transaction again, leaving checkTransaction's second argument at its default.
 */
internal class CheckTransactionAction(private val fragment: ProcessOrderFragment, private val transactionId: String) : () -> Unit {
    override fun invoke() = fragment.checkTransaction(transactionId)
}

// The transaction's payment page again
internal class PayAgainAction(private val fragment: ProcessOrderFragment, private val transactionId: String) : () -> Unit {
    /**
     * Returns to the addresses ProcessOrderView.urlBack() gives.
     */
    override fun invoke() = fragment.openWebPaymentResult(transactionId, ProcessOrderView.urlBack())
}

// The order was made, its payment is not confirmed: the history shows it
internal class OrderHistoryAction(private val fragment: ProcessOrderFragment, @Suppress("UNUSED_PARAMETER") transactionId: String) : () -> Unit {
    override fun invoke() {
        // Nothing opens when the fragment has no mainActivity.
        fragment.mainActivity?.openMenuItem(MenuTypeItem.ORDER_HISTORY, true)
    }
}

/**
 * These do nothing when run.
 */
internal val DismissAction: () -> Unit = {}
internal val PayRetryDismissAction: () -> Unit = {}
internal val ResendDismissAction: () -> Unit = {}
/**
 * These builder blocks give the dialog a single OK button.
 */
internal val PayErrorAction: DialogBuilder.() -> Unit = { okButton() }
internal val OrderNotSentAction: DialogBuilder.() -> Unit = { okButton() }

// Not sent for want of a connection: offered again; the server's errors are shown as elsewhere
internal class SendOrderErrorHandler(private val fragment: ProcessOrderFragment, private val order: JsonObject) : (Exception) -> Unit {
    /**
     * Only a NoInternetException offers to resend the same order. Any other error goes to a new
     * ErrorHandler.
     */
    override fun invoke(error: Exception) =
        if (error is NoInternetException) fragment.showResendError { fragment.sendOrder(order) } else ErrorHandler().handleError(error)
}

internal class GooglePayErrorHandler(private val fragment: ProcessOrderFragment, private val order: JsonObject, private val token: String) : (Exception) -> Unit {
    /**
     * Every error, whatever its type, offers to pay again with the same order and token.
     */
    override fun invoke(error: Exception) = fragment.showPayError { fragment.sendGooglePayOrder(order, token) }
}

// Google Pay's order: the bank's 3-D Secure page when it asks for one, else its transaction checked; none: pay again
internal class GooglePayOrderHandler(private val fragment: ProcessOrderFragment, private val order: JsonObject, private val token: String) : (SendWebOrderResponse) -> Unit {
    override fun invoke(response: SendWebOrderResponse) {
        // d3s is checked first, so the 3-D Secure page opens even when a transaction id came with
        // it.
        val d3s = response.data?.d3s
        when {
            d3s != null -> fragment.openPaymentResult(d3s)
            // A missing data or a missing id reads as empty, so both cases offer to pay again.
            response.getTransactionId().isEmpty() -> fragment.showPayError { fragment.sendGooglePayOrder(order, token) }
            else -> fragment.checkTransaction(response.getTransactionId())
        }
    }
}
