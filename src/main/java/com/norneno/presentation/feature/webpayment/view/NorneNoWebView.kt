package com.norneno.presentation.feature.webpayment.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack

// The payment page: reports its progress, the payment's result when the page reaches the success or
// failure address, and the links that only another app opens (a bank's app, a phone number)
@SuppressLint("SetJavaScriptEnabled")
class NorneNoWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {

    interface Listener {
        fun updateProgress(progress: Int)
        fun showProgress()
        fun onOpenAnotherApp(intent: Intent)
        fun onPaymentFailed()
        fun onPaymentSuccess()
    }

    private var listener: Listener? = null
    private var successUrl: String? = null
    private var failUrl: String? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                listener?.updateProgress(newProgress)
            }
        }
        webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handle(url)

            // A form's POST (3-D Secure) is not offered to shouldOverrideUrlLoading: its end is seen here
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (handle(url)) view.stopLoading() else listener?.showProgress()
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun loadPayment(url: String, urlBack: UrlBack, listener: Listener?) {
        this.listener = listener
        successUrl = urlBack.success
        failUrl = urlBack.fail
        loadUrl(url)
    }

    fun loadGooglePayment(data: D3S, listener: Listener?) {
        this.listener = listener
        successUrl = data.termUrl
        failUrl = null
        val form = "PaReq=" + Uri.encode(data.paReq) + "&MD=" + Uri.encode(data.md) + "&TermUrl=" + Uri.encode(data.termUrl)
        postUrl(data.acsUrl, form.toByteArray())
    }

    // True when the address is not for this page: the payment's result, or another app's link
    private fun handle(url: String): Boolean {
        when {
            successUrl?.let { url.startsWith(it) } == true -> listener?.onPaymentSuccess()
            failUrl?.let { url.startsWith(it) } == true -> listener?.onPaymentFailed()
            url.startsWith("http") || url.startsWith("about:") -> return false
            else -> listener?.onOpenAnotherApp(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
        }
        return true
    }
}
