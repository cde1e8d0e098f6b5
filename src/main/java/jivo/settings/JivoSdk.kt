/*
 * Renders the chat inside a caller-owned WebView. start enables scripts and DOM storage, installs
 * a client that reports page start and finish to the listener, then loads the page built from the
 * ChatModel.
 */
package jivo.settings

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient

// Hears the chat page load (show) and come up (hide)
interface JivoListener {
    fun show()
    fun hide()
}

// Shows the Jivo chat: JivoHtmlBuilder's page in the WebView
class JivoSdk(private val webView: WebView) {

    /**
     * Read when each page event fires, so setListener may be called before or after start.
     */
    private var listener: JivoListener? = null

    fun setListener(listener: JivoListener) {
        this.listener = listener
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun start(model: ChatModel) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Each start call replaces any client already set on this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                listener?.show()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                listener?.hide()
            }
        }
        // The base URL makes relative paths in the generated HTML resolve against the Jivo host.
        webView.loadDataWithBaseURL(BASE_URL, JivoHtmlBuilder().buildHtml(webView.context, model), "text/html", "UTF-8", null)
    }

    companion object {
        private const val BASE_URL = "https://code.jivosite.com/"
    }
}
