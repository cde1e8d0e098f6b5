/*
 * Sends the cart, favourites, modifier, order and payment events through one private helper, which
 * writes the event name and its parameters to Logcat under the "Analytics" tag.
 */
package app.analytics

import android.util.Log

// Stand-in for the analytics service (not reachable here): the events go to Logcat
object AnalyticsTracker {

    /**
     * Parameters are joined with joinToString's default ", " separator, so a null one prints as
     * "null".
     */
    private fun log(event: String, vararg params: Any?) = Log.i("Analytics", "$event ${params.joinToString()}")

    fun logAddToCart(price: String, currency: String) = log("add_to_cart", price, currency)

    fun logRemoveFromCart() = log("remove_from_cart")

    fun logAddToFavorites(price: Double) = log("add_to_favorites", price)

    fun logRemoveFromFavorites() = log("remove_from_favorites")

    fun trackModifierAdded() = log("modifier_added")

    fun trackModifierRemoved() = log("modifier_removed")

    fun logSendOrder() = log("send_order")

    fun logWebPaymentOrder() = log("web_payment_order")

    fun logGooglePayOrder() = log("google_pay_order")

    fun logPaymentError() = log("payment_error")

    fun logPurchase(price: Double, currency: String) = log("purchase", price, currency)
}
