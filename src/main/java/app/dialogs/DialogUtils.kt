/*
 * Builds and shows app-styled AlertDialogs from one custom layout. Every public entry point ends
 * in buildDialog, which fills in the title, message and optional custom view, then runs the
 * caller's DialogBuilder block to collect buttons, width and gravity, and adds the buttons through
 * addButtons. The showDialog overloads skip showing when SettingsProvider.isTilda is set or the
 * Activity is finishing. showSingleTimeDialog also checks the file-level hash list, so a message
 * that is already open is not stacked again. Its hash is added after show and removed on dismiss
 * or cancel.
 */
@file:JvmName("DialogUtils")

package app.dialogs

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import app.location.SettingsProvider
import app.dialog.DialogBuilder
import app.base.fragment.BaseFragment
import com.norneno.presentation.base.navigation.AdditionalPresenter
import com.norneno.data.dto.DialogModel
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.utils.background.ItemBackgroundProvider
import ru.NorneNo.KemerovoHoshiboshi.R

// Hashes of the single-time dialogs that are currently on screen
private val shownDialogHashes = mutableListOf<Int>()

/**
 * WIDTH_SMALL uses a fixed dimension. Any other width is the screen width minus two big spacings,
 * so with a 1080px screen and 24px spacing the container becomes 1032px wide.
 */
private fun setDialogWidth(width: DialogBuilder.DialogWidth, view: View) {
    val dialogWidth = if (width == DialogBuilder.DialogWidth.WIDTH_SMALL)
        R.dimen.dialog_width.dimenPixels()
    else
        view.context.screenWidthPx().minus(R.dimen.spacing_big.dimenPixels() * 2)
    view.setWidthPx(dialogWidth)
}

/**
 * Inflates one button per model into the container and returns their total height: n button
 * heights plus n-1 margins. For example, 3 buttons of 48px with 8px margins give 3*48 + 2*8 = 160.
 * An empty list returns 0, and buildDialog uses the result as the content's bottom margin.
 */
fun addButtons(
    container: ViewGroup,
    items: List<DialogModel>,
    standardButtonAction: () -> Unit
): Int {
    val lastIndex = items.lastIndex
    val heightButtons = R.dimen.dialog_button_height.dimenPixels()
    val marginButton = R.dimen.dialog_button_margin_bottom.dimenPixels()

    var height = 0
    items.forEachIndexed { index, model ->
        container.addButton(model, index == lastIndex, standardButtonAction)
        height += heightButtons
        if (index != lastIndex) {
            height += marginButton
        }
    }
    return height
}

/**
 * The button is inflated with this container as parent but not attached, so it gets margin layout
 * params from the XML before addView.
 */
private fun ViewGroup.addButton(
    model: DialogModel,
    isLast: Boolean,
    action: () -> Unit
) {
    val button = LayoutInflater.from(context).inflate(R.layout.custom_dialog_button, this, false) as Button
    with(button) {
        text = model.title
        tag = model.tag
        // The model's own listener always runs first. The shared action, which is dismiss in
        // buildDialog, runs only when the model asks for it.
        setOnClickListener {
            model.clickListener?.invoke()
            if (model.dismissDialog) {
                action()
            }
        }
        // Zeroing the last button's bottom margin keeps the real layout in line with the height
        // addButtons counts, which adds no margin after the last button.
        if (isLast) {
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
        }
    }

    addView(button)
}

/**
 * Builds the dialog without showing it and passes no message.
 */
fun Context.createDialog(
    titleDialog: String? = null,
    customView: View? = null,
    cancelable: Boolean = true,
    block: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    return buildDialog(titleDialog, null, cancelable, customView, block)
}

fun Context.createDialog(
    titleDialog: String? = null,
    messageDialog: String? = null,
    cancelable: Boolean = true,
    customView: View? = null,
    block: (DialogBuilder.() -> Unit)? = null
): AlertDialog {
    return buildDialog(titleDialog, messageDialog, cancelable, customView, block)
}

// Accumulates the hash as result += 31 * result + hash for each value
private fun dialogHashOf(title: String?, message: String?, customView: View?): Int {
    // With only a message whose hash is h, the steps give 0, then h, then 32h, so the result is
    // 32h.
    var result = 0
    for (value in arrayOf<Any?>(title, message, customView)) {
        result += 31 * result + (value?.hashCode() ?: 0)
    }
    return result
}

/**
 * Order matters here. The block must run before the width, the custom view margins and the buttons
 * are set, because all three read what it collected.
 */
private fun Context.buildDialog(
    title: String?,
    message: String?,
    cancelable: Boolean,
    customView: View?,
    block: (DialogBuilder.() -> Unit)?): AlertDialog {
    val builder = AlertDialog.Builder(this, R.style.MainDialog)
    val dialogView = LayoutInflater.from(this).inflate(R.layout.custom_dialog_view, null, false)
    builder.setView(dialogView)
    builder.setCancelable(cancelable)

    val dialog = builder.create()
    dialogView.apply {
        val containerDialog = findViewById<ViewGroup>(R.id.custom_dialog_container)
        containerDialog.background = ItemBackgroundProvider.dialogBackground(this@buildDialog)

        val titleDialog = findViewById<TextView>(R.id.custom_dialog_title)
        title?.apply {
            titleDialog.text = this
        }
        // If both title and message are empty, the title is hidden. If only the message is set,
        // the title falls back to the platform's default alert title text.
        if ((title.isNullOrEmpty() && message.isNullOrEmpty())) {
            titleDialog.gone()
        } else if ((title.isNullOrEmpty() && !message.isNullOrEmpty())) {
            titleDialog.text = android.R.string.dialog_alert_title.resString()
        }
        val builderResult = DialogBuilder()
        block?.invoke(builderResult)
        val dialogModels = builderResult.buttons
        val dialogWidth = builderResult.width
        setDialogWidth(dialogWidth, containerDialog)
        // Re-apply the width once the dialog view is laid out
        onGlobalLayout {
            setDialogWidth(dialogWidth, containerDialog)
        }
        val contentContainer = findViewById<ViewGroup>(R.id.custom_dialog_content_container)
        contentContainer.apply {
            customView?.apply {
                // A view can have just one parent, so it is detached from any earlier one before
                // being added here.
                removeParent()
                addView(this)
                // The bottom gap appears only when there are buttons below. The top gap appears
                // only when the title is visible above.
                val bottomCustomViewDefault = if (dialogModels.hasItems()) {
                    this@buildDialog.getDimensionPixel(R.dimen.spacing_big)
                } else {
                    0
                }
                val topCustomViewDefault = if (titleDialog.isVisible()) {
                    this@buildDialog.getDimensionPixel(R.dimen.spacing_big)
                } else {
                    0
                }
                (layoutParams as ViewGroup.MarginLayoutParams?)?.bottomMargin = bottomCustomViewDefault
                (layoutParams as ViewGroup.MarginLayoutParams?)?.topMargin = topCustomViewDefault
            }
        }
        val messageDialog = findViewById<TextView>(R.id.custom_dialog_message)
        // The whole message group is hidden, not only the text, so its space disappears when there
        // is no message.
        if (message.isNullOrEmpty()) {
            messageDialog.gone()
            findViewById<View>(R.id.custom_dialog_message_group).gone()
        } else {
            messageDialog.text = message
        }
        messageDialog.gravity = builderResult.gravity

        val buttonContainer = findViewById<ViewGroup>(R.id.custom_dialog_button_container)
        (contentContainer.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            // The content's bottom margin equals the button stack's height, which keeps the
            // content clear of the buttons.
            bottomMargin = addButtons(buttonContainer, dialogModels) {
                dialog.dismiss()
            }
        }
    }
    dialog.apply {
        // The title is drawn by the custom layout, so the window's own title and opaque background
        // are removed and the container background shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawableResource(R.color.transparent)
    }

    return dialog
}

fun Context.showDialog(@StringRes descriptionId: Int? = null,
                       cancelable: Boolean = true,
                       block: (DialogBuilder.() -> Unit)? = null) {
    // The resource id is resolved to a string and passed as the message, not the title.
    showDialog(null, descriptionId?.resString(), cancelable, null, block)
}

fun Context.showDialog(titleDialog: String? = null,
                       message: String? = null,
                       cancelable: Boolean = true,
                       customView: View? = null,
                       block: (DialogBuilder.() -> Unit)? = null) {
    // While this setting is true, no dialog is shown at all.
    if (SettingsProvider.isTilda) {
        return
    }

    (this as? Activity)?.apply { if (isFinishing || isDestroyed) return }

    // A finishing or destroyed Activity is skipped. A context that is not an Activity goes on to
    // build and show the dialog.
    buildDialog(titleDialog, message, cancelable, customView, block).show()
}

fun Context.showDialog(
    message: String? = null,
    cancelable: Boolean = true,
    block: (DialogBuilder.() -> Unit)? = null
) {
    showDialog(null, message, cancelable, null, block)
}

fun BaseFragment.showDialog(
    @StringRes descriptionId: Int? = null,
    cancelable: Boolean = true,
    block: (DialogBuilder.() -> Unit)? = null
) {
    context.showDialog(null, descriptionId?.resString(), cancelable, null, block)
}

fun BaseFragment.showDialog(
    message: String? = null,
    cancelable: Boolean = true,
    block: (DialogBuilder.() -> Unit)? = null
) {
    context.showDialog(null, message, cancelable, null, block)
}

fun BaseFragment.showDialog(
    block: (DialogBuilder.() -> Unit)?
) {
    context.showDialog(null, null, true, null, block)
}

fun Context.showNotWorkDialog(@StringRes messageId: Int? = null) {
    // With no id given, the message defaults to error_shop_closed.
    showDialog(messageId ?: R.string.error_shop_closed) {
        // The schedule button is added only when the context is an AdditionalPresenter, because
        // that type provides openMenuItem.
        if (this@showNotWorkDialog is AdditionalPresenter) {
            button(R.string.about_schedule) {
                // The flag is set before the ABOUT item is opened, so that screen can tell it came
                // from this dialog.
                SettingsProvider.isAboutFromShopClosed = true
                this@showNotWorkDialog.openMenuItem(MenuTypeItem.ABOUT)
            }
        }
        okButton {}
    }
}

fun BaseFragment.showNotWorkDialog(@StringRes messageId: Int? = null) {
    context.showNotWorkDialog(messageId)
}

fun Context.showSingleTimeDialog(
    @StringRes descriptionId: Int? = null,
    cancelable: Boolean = true,
    block: (DialogBuilder.() -> Unit)? = null
) {
    if (SettingsProvider.isTilda) {
        return
    }

    // A missing id becomes an empty string, so all dialogs without a description share one hash
    // and only one of them can be open at a time.
    var description = descriptionId?.resString().orEmpty()
    val dialogHash = dialogHashOf(null, description, null).also {
        if (shownDialogHashes.contains(it)) return
    }

    (this as? Activity)?.apply {
        if (isFinishing || isDestroyed) return
    } ?: return

    // Unlike showDialog, a context that is not an Activity returns above, so nothing is built for
    // it.
    createDialog(null, descriptionId?.resString(), cancelable, null, block).apply {
        // Both listeners free the hash, so the same message can be shown again once this dialog is
        // gone.
        setOnDismissListener { shownDialogHashes.remove(dialogHash) }
        setOnCancelListener { shownDialogHashes.remove(dialogHash) }

        show()

        // The hash is recorded only after show returns. Until then, a second call with the same
        // message is not blocked.
        shownDialogHashes.add(dialogHash)
    }
}
