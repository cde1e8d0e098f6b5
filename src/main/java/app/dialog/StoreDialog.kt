/*
 * Wraps a message dialog with one button that opens this app's Play Store page. When required is
 * true, the dialog cannot be cancelled and the button does not dismiss it, so it stays on screen
 * after the store opens. The secondary constructor resolves a string resource into the message.
 * The dialog is built in the field initializer, so show() only displays it.
 */
package app.dialog

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.annotation.StringRes
import app.dialogs.createDialog
import com.norneno.domain.helpers.StringResources
import com.norneno.domain.helpers.ErrorLogger
import ru.NorneNo.KemerovoHoshiboshi.R

class StoreDialog(context: Context, message: String, private val required: Boolean) {
    private val dialog: Dialog =
        context.createDialog(
            messageDialog = message,
            cancelable = !required
        ) {
            // The button uses the general_refresh label and dismisses only when required is false.
            this.button(
                StringResources.getString(R.string.general_refresh),
                dismiss = !required
            ) { openStore(context) }
        }

    constructor(context: Context, @StringRes messageId: Int, required: Boolean) : this(context, StringResources.getString(messageId), required)

    private fun openStore(context: Context) {
        try {
            // The store page is identified by this app's package name, appended as the id
            // parameter.
            val url = "https://play.google.com/store/apps/details?id=" + context.packageName

            val storeIntent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(url)
            }
            context.startActivity(storeIntent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logException(e)
            Toast.makeText(context, R.string.error_not_found_application, Toast.LENGTH_SHORT).show()
        }
    }

    fun show() {
        dialog.show()
    }
}
