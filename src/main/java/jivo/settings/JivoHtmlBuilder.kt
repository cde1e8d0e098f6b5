/*
 * Builds a chat page as an HTML string from a template in the app assets, filled with a chat
 * model's colors, site and widget IDs, app link and messages. buildHtml reads the template through
 * readSettingsHtml and then replaces placeholders in a fixed order. When the start message or
 * placeholder text is null or empty, a string resource is used instead. The companion flag is
 * shared by every instance, so the model's first message is inserted only on the first build in
 * the process.
 */
package jivo.settings

import android.content.Context
import androidx.annotation.StringRes
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.IOException

class JivoHtmlBuilder {

    companion object {
        // The first message is inserted only once per process; later pages get it blanked out
        private var firstMessageSent = false
    }

    /**
     * The null check and the empty check are one call, so either case falls back to the resource
     * text.
     */
    private fun valueOrResource(value: String?, @StringRes id: Int) = if (value.isNullOrEmpty()) StringResources.getString(id) else value!!

    private fun readSettingsHtml(context: Context) = try {
        context.assets.open("jivo/jivo_sdk_settings.html").use { inputStream ->
            val buffer = ByteArray(inputStream.available()).also { inputStream.read(it) }
            String(buffer, Charsets.UTF_8)
        }
    } catch (exception: IOException) {
        exception.printStackTrace()
        // If the asset cannot be opened, this resource text is what buildHtml runs its
        // replacements on.
        StringResources.getString(R.string.jivo_dont_support)
    }

    /**
     * Each replace swaps every literal occurrence of one token, and the replacements run in the
     * order listed. A model value that contains a later token, such as {SITE_ID} inside a color,
     * is replaced again further down the chain.
     */
    fun buildHtml(context: Context, model: ChatModel) =
        readSettingsHtml(context)
            .replace("{PAGE_BACKGROUND_COLOR}", model.pageBackgroundColor)
            .replace("{FOOTER_BACKGROUND_COLOR}", model.footerBackgroundColor)
            .replace("{SEPARATOR_TEXT_COLOR}", model.separatorTextColor)
            .replace("{SEPARATOR_BACKGROUND_COLOR}", model.separatorBackgroundColor)
            .replace("{INPUT_TEXT_COLOR}", model.inputTextColor)
            .replace("{PLANE_COLOR}", model.agentBackgroundColor)
            .replace("{AGENT_BACKGROUND_COLOR}", model.agentBackgroundColor)
            .replace("{AGENT_TEXT_COLOR}", model.agentTextColor)
            .replace("{CLIENT_BACKGROUND_COLOR}", model.clientBackgroundColor)
            .replace("{PLACEHOLDER_COLOR}", model.placeholderColor)
            .replace("{TIME_TEXT_COLOR}", model.timeTextColor)
            .replace("{SITE_ID}", model.siteId)
            .replace("{WIDGET_ID}", model.widgetId)
            .replace("{APP_LINK}", model.appLink)
            .replace("{CLIENT_TEXT_COLOR}", model.inputTextColor)
            .replace("{START_MESSAGE}", valueOrResource(model.activateMessage, R.string.jivo_activate_message))
            .replace("{ENTER_MESSAGE}", valueOrResource(model.placeHolder, R.string.jivo_place_holder))
            .let {
                if (firstMessageSent) {
                    it.replace("{FIRST_MESSAGE}", "")
                } else {
                    // The flag is set before the replacement runs, so every later call takes the
                    // blanking branch.
                    firstMessageSent = true
                    it.replace("{FIRST_MESSAGE}", model.firstMessage)
                }
            }
}
