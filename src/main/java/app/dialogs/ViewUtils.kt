/*
 * Extensions shared by the screens: visibility shortcuts, a one-shot layout callback, layout and
 * lookup helpers, and resource lookups that go through App.instance or StringResources rather than
 * the receiver's own context.
 */
package app.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.annotation.DimenRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.norneno.domain.App
import com.norneno.domain.helpers.StringResources

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * GONE, so the view also gives up its space; gone() does the same.
 */
fun View.hide() {
    visibility = View.GONE
}

fun View.gone() = hide()

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/**
 * false hides with GONE, not INVISIBLE.
 */
fun View.setVisible(visible: Boolean) = if (visible) show() else hide()

// Runs the block once, at the view's next layout
fun View.onGlobalLayout(block: () -> Unit) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener is removed before the block runs, so the block runs once even when it
            // causes another layout.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            block()
        }
    })
}

fun View.removeParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun View.setWidthPx(px: Int) {
    // A view with no layout params yet gets plain ones with a wrap_content height.
    layoutParams = layoutParams?.apply { width = px } ?: ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT)
}

/**
 * The lookup happens on first access, after inflation; NONE means unsynchronized, so read it on
 * one thread.
 */
fun <T : View> View.bindView(@IdRes id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id) }

fun TextView.setTextAppearanceCompat(@StyleRes style: Int) = TextViewCompat.setTextAppearance(this, style)

fun RecyclerView.Adapter<*>.isAdapterEmpty(): Boolean = itemCount == 0

fun Collection<*>?.hasItems(): Boolean = !isNullOrEmpty()

fun Collection<*>?.hasNoItems(): Boolean = isNullOrEmpty()

/**
 * Resolved with the application's resources, not a themed context.
 */
fun @receiver:DimenRes Int.dimenPixels(): Int = App.instance.resources.getDimensionPixelSize(this)

fun @receiver:StringRes Int.resString(): String = StringResources.getString(this)

/**
 * The receiver is not used; the string comes from StringResources.
 */
fun Context.getStringById(@StringRes id: Int): String = StringResources.getString(id)
