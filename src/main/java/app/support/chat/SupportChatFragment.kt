/*
 * Opens a support chat in a WebView driven by JivoSdk. On each start it reuses a chat model built
 * earlier, or else fetches the order history and takes its first order. It then reads the chat ids
 * from the regional settings and builds a model whose colours come from the current theme and
 * whose greeting mentions that order. The SDK's show and hide callbacks toggle the progress view,
 * and hide also removes a mask view shortly afterwards.
 */
package app.support.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import app.base.fragment.ToolbarFragment
import app.dialogs.ColorFormatter
import app.dialogs.hide
import app.dialogs.accentColor
import app.dialogs.getColorCompatAttr
import app.dialogs.showDialog
import app.location.AppConfig
import com.norneno.data.dto.history.Order
import com.norneno.data.ws.response.OrderHistoryResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.device.DateFormatProvider
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.params.OrderHistoryRequest
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.utils.FragmentUtils
import jivo.settings.ChatModel
import jivo.settings.JivoListener
import jivo.settings.JivoSdk
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Locale

class SupportChatFragment : ToolbarFragment() {

    companion object {

        fun newInstance(): SupportChatFragment {
            return SupportChatFragment()
        }
    }

    /**
     * These four views are bound in onViewCreated; startChat and its listener read them, so
     * neither may run before that.
     */
    private lateinit var webView: WebView
    private lateinit var jivoSdk: JivoSdk
    private lateinit var maskView: View
    private lateinit var progressView: LoadingView
    /**
     * The model is kept after the first successful build, so later onStart calls skip the order
     * request and the settings lookup. It lives as long as the fragment instance, across view
     * recreation.
     */
    private var chatModel: ChatModel? = null


    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentUtils.prepare(this)
        webView = view.findViewById(R.id.norneno_web_view)
        progressView = view.findViewById<View>(R.id.progress_view) as LoadingView
        maskView = view.findViewById(R.id.mask_view)
        setupToolbar(view.findViewById(R.id.chat_toolbar))
    }

    override fun onStart() {
        super.onStart()

        if (chatModel != null) {
            startChat(chatModel!!)
        }else {
            loadLastOrder()
        }
    }

    private fun loadLastOrder() {
        val request = OrderHistoryRequest(null, 1)
        val requestConfig = AsyncRequest<OrderHistoryResponse>().apply {
            setProgressView(progressView)
            setIgnoreError(false)
            onError {
                showError(it)
            }
            onSuccess {
                // Only the first order is used; a null or empty order list leads to the no-order
                // greeting.
                openChat(it.orders?.firstOrNull())
            }
        }
        norneNoController.execute(request, requestConfig)
    }

    private fun buildLastOrderText(lastOrder: Order?): String {
        return if (lastOrder == null) {
            getString(R.string.support_not_last_order)
        } else {
            // The pattern puts the time before the day and month name, for example 14:30 5 March,
            // with month names in the device's default locale.
            val locale = Locale.getDefault()
            val formatter = DateFormatProvider("HH:mm d MMMM", locale)
            val date = formatter.format(lastOrder.date)
            // The formatted date fills the first placeholder of support_last_order and the order
            // number the second.
            String.format(getString(R.string.support_last_order), date, lastOrder.number)
        }
    }

    private fun buildChatModel(fields: Map<String, String>, lastOrder: Order?): ChatModel {
        val chatModel = ChatModel()
        chatModel.setLastOrderText(buildLastOrderText(lastOrder))
        // Each colour is read from a theme attribute of the fragment's context and converted to a
        // hex string for the web chat.
        chatModel.setAccentColor(ColorFormatter.toHex(context.accentColor()))
        chatModel.setBackgroundColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorWindowBackground)))
        chatModel.setPrimaryDarkColor(ColorFormatter.toHex(context.getColorCompatAttr(androidx.appcompat.R.attr.colorPrimaryDark)))
        chatModel.setIconColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorEmptyIconMain)))
        chatModel.setIconAlphaColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorEmptyIconMainAlpha)))
        chatModel.setTextColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorMainText)))
        chatModel.setLightTextColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorMainTextLight)))
        // The secondary icon colours reuse the same attributes as the main icon colours.
        chatModel.setSecondaryIconColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorEmptyIconMain)))
        chatModel.setButtonTextColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorButtonText)))
        chatModel.setSecondaryIconAlphaColor(ColorFormatter.toHex(context.getColorCompatAttr(R.attr.colorEmptyIconMainAlpha)))
        // The !! relies on openChat having checked both keys; a map without them throws
        // NullPointerException here.
        val siteId = fields["site_id"]!!
        chatModel.setSiteId(siteId)
        val widgetId = fields["widget_id"]!!
        chatModel.setWidgetId(widgetId)
        chatModel.setChannel("SampleShop_Mobile_Android")
        return chatModel
    }

    /**
     * Other error types are not reported to the user here.
     */
    private fun showError(throwable: Throwable) {
        if (throwable is NoInternetException) {
            showDialog(R.string.error_loading) { okButton() }
        }
    }

    private fun openChat(lastOrder: Order?) {

        // A missing regional config or chat section restarts the application and returns before
        // any model is built, so chatModel stays null.
        val regionalSettings = AppConfig.getRegionalSettings()
        val chat = regionalSettings?.chat ?: kotlin.run {
            restartApplication()
            return
        }

        val fields = chat.fields
        // A missing fields map or a missing key shows a toast built from error_debug and leaves
        // chatModel null, so the next onStart requests the order and checks again.
        if (fields == null) {
            val message = String.format(getString(R.string.error_debug), "Don't set fields in chat")
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            return
        }
        if (fields["site_id"] == null || fields["widget_id"] == null) {
            val message = String.format(getString(R.string.error_debug), "Don't set SITE_ID_KEY or WIDGET_ID_KEY")
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            return
        }
        // The model is stored before the chat starts, so later starts go straight to startChat.
        chatModel = buildChatModel(fields, lastOrder)
        startChat(chatModel!!)
    }

    private fun startChat(chatModel: ChatModel) {
        // A new JivoSdk is created on every start, each one over the webView bound at the latest
        // onViewCreated.
        jivoSdk = JivoSdk(webView)
        jivoSdk.setListener(object : JivoListener {
            override fun show() {
                progressView.showProgress()
            }
            override fun hide() {
                progressView.hideProgress()
                // The mask is hidden 75 ms after progress ends, posted through the mask view
                // itself.
                maskView.postDelayed({ maskView.hide() }, 75)
            }

        })
        jivoSdk.start(chatModel)
    }
}
