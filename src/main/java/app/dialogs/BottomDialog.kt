/*
 * Helpers that build BottomDialog instances for activities and fragments, either shown at once or
 * created for the caller to show. Buttons come from a DialogBuilder block, and most helpers add a
 * single hide button whose title falls back to the general_hide string. The picker helpers wrap a
 * BottomPickerView in a dialog that closes after any pick. The View overloads reach the activity
 * through the view's context and forward to the BaseActivity versions.
 */
package app.dialogs

import android.view.View
import app.base.BaseActivity
import app.dialog.DialogBuilder
import app.base.fragment.BaseFragment
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.bottomDialog.BottomDialog
import com.norneno.presentation.base.view.BottomPickerView
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * Bottom dialog
 */
fun BaseActivity.showBottomDialog(contentView: View, buttonsBlock: (DialogBuilder.() -> Unit)?): BottomDialog {
    // buttonsBlock may be null and is handed to BottomDialog.show unchanged.
    return BottomDialog.show(contentView, supportFragmentManager, this, false, buttonsBlock = buttonsBlock)
}

fun BaseFragment.showBottomDialog(contentView: View, hideBtnTitle: String? = null, onHideBtnClickListener: (()->Unit)? = null): BottomDialog {
    // Passes the fragment's child fragment manager and its view lifecycle owner instead of the
    // activity's. A hide button is always added, and the listener is optional.
    return BottomDialog.show(contentView, childFragmentManager, viewLifecycleOwner, false) {
        button(hideBtnTitle ?: StringResources.getString(R.string.general_hide)) {
            onHideBtnClickListener?.invoke()
        }
    }
}

/**
 * Only creates the dialog, so the caller must show it. The hide button is added only when
 * showHideBtn is true.
 */
fun BaseActivity.createBottomDialog(contentView: View, showHideBtn: Boolean = true, isCancelable: Boolean = false, hideBtnTitle: String? = null, onHideClick: (()->Unit)? = null) =
    BottomDialog.create(contentView, this, isCancelable = isCancelable) {
        if (showHideBtn) {
            button(hideBtnTitle ?: StringResources.getString(R.string.general_hide)) {
                onHideClick?.invoke()
            }
        }
    }

fun <T: Any> View.showBottomPicker(items: List<T>, selected: T?, transform: (T) -> String, listener: (T) -> Unit ) {
    val ctx = this.context
    // If the view's context is any other kind of context, nothing is shown and no error is raised.
    if (ctx is BaseActivity) {
        ctx.showBottomPicker(
            items,
            selected,
            transform,
            listener
        )
    }
}

fun View.showBottomPicker(items: List<String>, selected: String?, listener: (String) -> Unit ) {
    val ctx = this.context
    if (ctx is BaseActivity) {
        ctx.showBottomPicker(
            items,
            selected,
            listener
        )
    }
}

fun <T: Any> BaseActivity.showBottomPicker(
    items: List<T>,
    selected: T?,
    transform: (T) -> String,
    listener: (T) -> Unit
) {
    val pickerView = BottomPickerView(this)
    val pickerDialog = BottomDialog.create(pickerView, this, true, null)
    // Picking an item calls the listener first and then dismisses the dialog; the separate
    // callback only dismisses.
    pickerView.setItems(
        items,
        selected,
        transform,
        callback = { pickerDialog.dismiss() }
    ) {
        listener.invoke(it)
        pickerDialog.dismiss()

    }
    // Both picker overloads show their dialogs under the same "BottomDialog" tag.
    pickerDialog.show(supportFragmentManager, "BottomDialog")
}

fun BaseActivity.showBottomPicker(
    items: List<String>,
    selected: String?,
    listener: (String) -> Unit) {
    val pickerView = BottomPickerView(this)
    val pickerDialog = BottomDialog.create(pickerView, this, true, null)
    // The string variant needs no transform because the items are already display text.
    pickerView.setStringItems(items, selected, callback = { pickerDialog.dismiss() }, clickListener = { text ->
        listener.invoke(text)
        pickerDialog.dismiss()
    })
    pickerDialog.show(supportFragmentManager, "BottomDialog")
}
