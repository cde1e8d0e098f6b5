/*
 * A stand-in for Google Pay, a billing service that can't be reached here: no payment sheet opens; each
 * request is answered at once, as its activity result, cancelled, unless a test has set testToken first,
 * which answers it paid with that token.
 */
package com.norneno.domain.payment

import android.app.Activity
import android.content.Intent
import app.base.BaseActivity
import app.dialog.retry.ProcessOrderFragment
import com.google.gson.JsonObject

/**
 * Each answer is delivered before requestPayment returns, with no sheet or wait in between.
 */
object GooglePayManager {

    /**
     * Only this class writes or reads this extra.
     */
    private const val EXTRA_TOKEN = "payment_token"

    // The order that waits for its payment's token
    private var pendingOrder: JsonObject? = null

    // The token of the next request (a test's own)
    var testToken: String? = null

    /**
     * pendingOrder is set before the answer, so the fragments handling it can already read it.
     */
    fun requestPayment(activity: BaseActivity, currencyCode: String, merchantId: String, gateway: String, requestCode: Int, order: JsonObject) {
        pendingOrder = order
        val data = testToken?.let { Intent().putExtra(EXTRA_TOKEN, it) }
        // A test token serves one request only; the next request is cancelled unless a test sets
        // one again.
        testToken = null
        // Only the ProcessOrderFragments already on this activity get the result; with none, the
        // answer is lost.
        activity.supportFragmentManager.fragments.filterIsInstance<ProcessOrderFragment>()
            .forEach { it.handleActivityResult(requestCode, if (data != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data) }
    }

    // The result's token; a cancelled one: "GOOGLE_PAY_CANCELLED"; another request's: none
    fun getPaymentToken(requestCode: Int, resultCode: Int, data: Intent?): String? = when {
        // Only REQUEST_CODE's results are read, so a request made with another code gets null
        // here.
        requestCode != REQUEST_CODE -> null
        // A paid result without the token extra gives null, not the cancelled mark.
        resultCode == Activity.RESULT_OK -> data?.getStringExtra(EXTRA_TOKEN)
        else -> "GOOGLE_PAY_CANCELLED"
    }

    /**
     * The order stays set after its answer until the next request replaces it.
     */
    fun getPendingOrder(): JsonObject? = pendingOrder

    const val REQUEST_CODE = 22
}
