/*
 * create puts the caller's view, buttons block and cancelability on a new instance and ties its
 * closing to the opener's lifecycle. onCreateView wraps the view in a padded vertical layout, with
 * a button column below it only when the block adds buttons. onStart then stretches the window
 * across the screen's width and pins it to the bottom.
 */
package com.norneno.presentation.base.bottomDialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.dialog.DialogBuilder
import app.dialogs.addButtons
import app.dialogs.dimenPixels
import app.dialogs.removeParent
import com.norneno.presentation.utils.background.ItemBackgroundProvider
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * A dialog at the bottom of the screen: the content view with the builder's buttons below it.
 * It is closed with the screen (lifecycle owner) that opened it.
 */
class BottomDialog : AppCompatDialogFragment() {

    /**
     * Kept only in memory, not in the arguments, so an instance the system recreates has no
     * content (see onCreateView).
     */
    private var contentView: View? = null
    private var buttonsBlock: (DialogBuilder.() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Recreated by the system: the content view is gone with the old instance
        val content = contentView ?: return null.also { dismissAllowingStateLoss() }
        val spacing = R.dimen.spacing_big.dimenPixels()
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            background = ItemBackgroundProvider.dialogBackground(context)
            setPadding(spacing, spacing, spacing, spacing)
            // The view may still sit in an earlier parent, and addView throws when a view already
            // has one.
            content.removeParent()
            addView(content)
            // The block runs on a fresh DialogBuilder each time the view is built; with no block
            // there are no buttons and no container.
            val buttons = DialogBuilder().apply { buttonsBlock?.invoke(this) }.buttons
            if (buttons.isNotEmpty()) {
                val buttonContainer = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
                // dismiss is handed to addButtons as each button's closing action.
                addButtons(buttonContainer, buttons) { dismiss() }
                addView(buttonContainer, LinearLayout.LayoutParams(MATCH, WRAP).apply { topMargin = spacing })
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Set after super.onStart(), once the dialog and its window exist, so the window size and
        // gravity take effect.
        dialog?.window?.apply {
            setLayout(MATCH, WRAP)
            setGravity(Gravity.BOTTOM)
            // The window's own background is cleared, so only the layout's dialog background
            // shows.
            setBackgroundDrawableResource(R.color.transparent)
        }
    }

    companion object {
        private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT

        fun show(
            contentView: View,
            fragmentManager: FragmentManager,
            lifecycleOwner: LifecycleOwner,
            isCancelable: Boolean,
            buttonsBlock: (DialogBuilder.() -> Unit)? = null
        ): BottomDialog = create(contentView, lifecycleOwner, isCancelable, buttonsBlock).also {
            it.show(fragmentManager, "BottomDialog")
        }

        fun create(
            contentView: View,
            lifecycleOwner: LifecycleOwner?,
            isCancelable: Boolean,
            buttonsBlock: (DialogBuilder.() -> Unit)?
        ): BottomDialog = BottomDialog().apply {
            this.contentView = contentView
            this.buttonsBlock = buttonsBlock
            this.isCancelable = isCancelable
            // dismissAllowingStateLoss is used because the owner may be destroyed after its state
            // was saved; isAdded skips a dialog that was never shown or has already gone.
            val closeWithOwner = LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && isAdded) dismissAllowingStateLoss()
            }
            // With no owner, nothing closes the dialog automatically.
            lifecycleOwner?.lifecycle?.addObserver(closeWithOwner)
            // closed: the screen lets it go
            lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY) lifecycleOwner?.lifecycle?.removeObserver(closeWithOwner)
            })
        }
    }
}
