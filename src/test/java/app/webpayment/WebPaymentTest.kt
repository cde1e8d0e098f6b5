/*
 * Runs the web payment screen against the stub server's transaction T1 and collects what it
 * reports back. openPayment chooses the location, builds the activity, subscribes to the
 * RESULT_PAYMENT result on the shown fragment and only then navigates to the payment with its
 * success and fail URLs. It must run first, because it sets the activity used by the other
 * helpers. tapLink does what a browser does with a link on the page: it fetches the page over
 * HTTP, follows the link one step and hands the redirect's target to the web view's client.
 * checkTransaction sends checkout's TransactionCheckRequest and returns either the response or the
 * error.
 */
package app.webpayment

import app.location.LocationStore
import app.menu.fragment.MenuFragment
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.ws.response.SendWebOrderResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.TransactionCheckRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.feature.main.activity.MainActivity
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.chooseTestLocation
import stubs.server.idle
import stubs.server.latestDialogMessage
import stubs.server.shown
import stubs.server.startTestServer
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebPaymentTest {

    private val server = startTestServer()
    /**
     * Filled by the RESULT_PAYMENT subscription; each test expects exactly one entry.
     */
    private val results = mutableListOf<Any?>()
    private lateinit var activity: MainActivity

    @After
    fun tearDown() = server.stop()

    // The payment page of the stub server's transaction T1, opened over the menu as checkout opens it
    private fun openPayment(): NorneNoWebView {
        chooseTestLocation(server)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Subscribing before navigating means a result sent as soon as the screen closes is not
        // missed.
        FragmentResults.subscribe(activity.shown()!!, "RESULT_PAYMENT") { results += it }
        Router.navigate(ProductNavigator.webPayment("T1", UrlBack("https://shop.example/payment/success", "https://shop.example/payment/fail")))
        idle()
        return activity.findViewById(R.id.webPaymentWebView)
    }

    /**
     * Built from the chosen location's base URL, so it is valid only after chooseTestLocation.
     */
    private val pageUrl get() = LocationStore.getBaseUrl() + "payments/?transaction_id=T1"

    // What a browser does with the page's link: the server answers it with a redirect, offered to the web view's client
    private fun NorneNoWebView.tapLink(title: String) {
        // Captures the href of the anchor whose text is the title: for <a href="x">Pay< it gives
        // x; the title is put into the regex as it is, and !! fails when no such link exists.
        val href = Regex("href=\"([^\"]*)\">$title<").find(URL(pageUrl).readText())!!.groupValues[1]
        // Resolves the href against the page URL, so relative links also work.
        val link = URL(URL(pageUrl), href).openConnection() as HttpURLConnection
        link.instanceFollowRedirects = false
        // Redirects are not followed, so the 302 and its Location header are what the client gets
        // to decide on.
        assertEquals(302, link.responseCode)
        @Suppress("DEPRECATION")
        shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, link.getHeaderField("Location"))
        idle()
    }

    // Checkout's transaction check on the stub server: the answer or the error
    private fun checkTransaction(): Any {
        var answer: Any? = null
        // Either callback sets answer, so the wait below ends on success and on failure alike.
        activity.norneNoController.execute(TransactionCheckRequest("T1"), AsyncRequest<SendWebOrderResponse>().apply {
            onSuccess { answer = it }
            onError { answer = it }
        })
        awaitMain { answer != null }
        return answer!!
    }

    @Test
    fun payingOnThePageReturnsSuccessAndTheTransactionCheckSucceeds() {
        val webView = openPayment()
        assertEquals(pageUrl, shadowOf(webView).lastLoadedUrl)
        assertTrue(URL(pageUrl).readText().contains("Order payment T1: 650"))

        webView.tapLink("Pay")
        // The success URL gives PaymentResult(true, "T1"), after which the screen gives way to the
        // menu.
        assertEquals(listOf(PaymentResult(true, "T1")), results)
        awaitMain { activity.shown() is MenuFragment }
        assertEquals("T1", (checkTransaction() as SendWebOrderResponse).getTransactionId())
    }

    @Test
    fun backStepsBackInThePageOtherAppsAreOfferedAndCancellingReturnsFailure() {
        val webView = openPayment()
        // the page went on to a second one (the bank's): back returns to the first, the screen stays
        shadowOf(webView).pushEntryToHistory(pageUrl)
        shadowOf(webView).pushEntryToHistory("https://bank.example/3ds")
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(activity.shown() is WebPaymentFragment)

        @Suppress("DEPRECATION")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "tel:+73842000001")
        idle()
        assertEquals(activity.getString(R.string.payment_open_another_app), latestDialogMessage())

        webView.tapLink("Cancel")
        assertEquals(listOf(PaymentResult(false, "T1")), results)
        awaitMain { activity.shown() is MenuFragment }
        // After cancelling, the server still reports T1 as unpaid, and the check fails with that
        // message.
        assertEquals("Transaction not paid", (checkTransaction() as Exception).message)
    }
}
