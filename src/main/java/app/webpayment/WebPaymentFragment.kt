/*
 * Hosts a payment web page in a NorneNoWebView and reports the outcome back to the previous
 * screen. The companion factories fill the arguments Bundle for one of two payment kinds. A card
 * payment gets a transaction id, payment URL and UrlBack, while a Google Pay 3-D Secure step gets
 * a D3S. onViewCreated works out which kind is present and goes back at once when neither is. Page
 * events arrive through the inner WebPaymentListener, which drives the progress bar and confirms
 * opening other apps. On success or failure it posts a Result under "RESULT_PAYMENT" and then
 * navigates back.
 */
package app.webpayment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.base.fragment.BaseFragment
import app.dialogs.showDialog
import com.norneno.domain.helpers.StringResources
import app.dialogs.setVisible
import app.dialogs.show
import app.location.LocationStore
import app.main.MenuBackHandler
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.PrimaryProgressBarView
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.webpayment.view.NorneNoWebView
import com.norneno.presentation.utils.FragmentUtils
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * Single-argument getSerializable and getParcelable on Bundle are deprecated on newer Android
 * versions, hence the suppression.
 */
@Suppress("DEPRECATION")
class WebPaymentFragment : BaseFragment(), MenuBackHandler {

    /**
     * Kept as a field while the view lives, and cleared in onDestroyView together with the web
     * view's reference to it.
     */
    private var listener: WebPaymentListener? = null

    private enum class PaymentType {
        GOOGLE_PAY,
        CARD
    }

    /**
     * Loads only when both the URL and the UrlBack are present, otherwise the web view stays
     * empty.
     */
    private fun loadCardPayment() {
        val url = arguments?.getString("EXTRA_URL")
        if (url != null) {
            val urlBack = arguments?.getSerializable("EXTRA_URL_BACK") as? UrlBack
            if (urlBack != null) {
                listener = WebPaymentListener()
                requireView().findViewById<NorneNoWebView>(R.id.webPaymentWebView)
                    .loadPayment(url, urlBack, listener)
            }
        }
    }

    private fun showGooglePay() {
        val data = arguments?.getParcelable<D3S>("EXTRA_3DS_GP")
        if (data != null) {
            listener = WebPaymentListener()
            requireView().findViewById<NorneNoWebView>(R.id.webPaymentWebView)
                .loadGooglePayment(data, listener)
        }
    }

    /**
     * Card wins when both kinds of arguments are present. Missing arguments or neither kind yield
     * null, which onViewCreated turns into an immediate Router.back().
     */
    private fun resolvePaymentType(): PaymentType? {
        val args = arguments ?: return null
        val hasCard = args.getString("EXTRA_URL") != null &&
            args.getSerializable("EXTRA_URL_BACK") != null
        if (hasCard) return PaymentType.CARD
        return if (args.getSerializable("EXTRA_3DS_GP") != null) PaymentType.GOOGLE_PAY else null
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.web_payment_activity, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val type = resolvePaymentType()
        if (type == null) {
            Router.back()
            return
        }

        FragmentUtils.prepare(this)
        requireView().findViewById<FSToolbar>(R.id.webPaymentToolbar)
            .setNavigationClickListener { Router.back() }

        when (type) {
            PaymentType.CARD -> loadCardPayment()
            PaymentType.GOOGLE_PAY -> showGooglePay()
        }
    }

    override fun onDestroyView() {
        listener = null
        view?.findViewById<NorneNoWebView>(R.id.webPaymentWebView)?.setListener(null)
        super.onDestroyView()
    }

    /**
     * Returns true when the web view stepped back in its own history, so the back press is
     * consumed, and false leaves it to the caller.
     */
    override fun onBackCall(): Boolean {
        val webView = requireView().findViewById<NorneNoWebView>(R.id.webPaymentWebView)
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    data class Result(val isSuccess: Boolean, val transactionId: String?)

    /**
     * The progress callbacks use requireView(), which throws IllegalStateException when no view
     * exists, so they rely on arriving while the view is alive.
     */
    private inner class WebPaymentListener : NorneNoWebView.Listener {

        override fun updateProgress(progress: Int) {
            val bar = requireView().findViewById<PrimaryProgressBarView>(R.id.webPaymentProgressBar)
            // Visible only mid-load: 0 and 100 both hide the bar, while 50 shows it.
            bar.setVisible(progress in 1..99)
        }

        override fun showProgress() {
            val bar = requireView().findViewById<PrimaryProgressBarView>(R.id.webPaymentProgressBar)
            bar.show()
        }

        override fun onOpenAnotherApp(intent: Intent) {
            // Asks before leaving the app, and the cancel button runs no action.
            this@WebPaymentFragment.showDialog(R.string.payment_open_another_app) {
                button(R.string.about_social_open) {
                    this@WebPaymentFragment.startActivity(intent)
                }
                cancelButton {}
            }
        }

        override fun onPaymentFailed() {
            // Google Pay instances carry no EXTRA_TRANSACTION_ID in their arguments, so their
            // Result has a null id.
            FragmentResults.setResult(
                this@WebPaymentFragment,
                "RESULT_PAYMENT",
                Result(false, arguments?.getString("EXTRA_TRANSACTION_ID"))
            )
            Router.back()
            // Uses view?. because the view may already be gone, then detaches this listener from
            // the web view.
            view?.findViewById<NorneNoWebView>(R.id.webPaymentWebView)?.setListener(null)
        }

        override fun onPaymentSuccess() {
            FragmentResults.setResult(
                this@WebPaymentFragment,
                "RESULT_PAYMENT",
                Result(true, arguments?.getString("EXTRA_TRANSACTION_ID"))
            )
            Router.back()
            view?.findViewById<NorneNoWebView>(R.id.webPaymentWebView)?.setListener(null)
        }
    }

    companion object {

        fun newCardInstance(
            transactionId: String,
            urlBack: UrlBack
        ): WebPaymentFragment {
            // Example: transaction id "42" yields the base URL followed by
            // "payments/?transaction_id=42".
            val paymentUrl = LocationStore.getBaseUrl() + "payments/?transaction_id=" + transactionId
            val args = Bundle().apply {
                putString("EXTRA_TRANSACTION_ID", transactionId)
                putString("EXTRA_URL", paymentUrl)
                putSerializable("EXTRA_URL_BACK", urlBack)
            }
            return WebPaymentFragment().apply { arguments = args }
        }

        fun newGooglePayInstance(data: D3S): WebPaymentFragment {
            val args = Bundle().apply {
                putParcelable("EXTRA_3DS_GP", data)
            }
            return WebPaymentFragment().apply { arguments = args }
        }
    }

}
