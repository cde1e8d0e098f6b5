/*
 * Fills a DialogBuilder with a repeat button that calls onRetry and a cancel button bound to
 * PayRetryDismissAction; invoke simply delegates to showRetryDialog.
 */
package app.dialog.retry

import app.dialog.DialogBuilder
import ru.NorneNo.KemerovoHoshiboshi.R

internal class PayRetryDialog(
    private val onRetry: () -> Unit
) : (DialogBuilder) -> Unit {

    override fun invoke(dialog: DialogBuilder) {
        showRetryDialog(dialog)
    }

    fun showRetryDialog(dialog: DialogBuilder): Unit = with(dialog) {
        button(R.string.general_repeat) { onRetry.invoke() }
        cancelButton(onClick = PayRetryDismissAction)
    }

}
