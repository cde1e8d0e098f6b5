/*
 * Shows a picture that Glide fetches from a URL, with optional sizing in dp, rounded corners and
 * elevation. loadImage stores the URL, sets the scale type and, when asked, a click handler. A
 * click opens ImageFullScreenDialog for that stored URL on the nearest FragmentActivity found by
 * walking the context wrappers.
 */
package com.norneno.presentation.base.view

import android.content.Context
import android.graphics.Outline
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import app.dialog.ImageFullScreenDialog
import app.dialogs.dpToPx
import com.bumptech.glide.Glide

// A picture loaded from the server's address
class WebImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    /**
     * Written only by loadImage and read by openFullScreen, so the dialog shows the last URL
     * loaded.
     */
    var imageUrl: String? = null
        private set

    /**
     * Takes effect only when the view already has layout params; the dp values are converted to
     * pixels for the current screen density.
     */
    fun setSize(widthDp: Int, heightDp: Int) {
        layoutParams = layoutParams?.apply {
            width = context.dpToPx(widthDp)
            height = context.dpToPx(heightDp)
        }
    }

    // Rounds the corners by radiusDp and lifts the picture by elevationDp
    fun setRadius(radiusDp: Int, elevationDp: Int) {
        val density = resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            // Uses the view's current size each time the outline is asked for, so the corners stay
            // right after a resize; radiusDp 8 at density 2.75 gives a 22 px radius.
            override fun getOutline(view: View, outline: Outline) = outline.setRoundRect(0, 0, view.width, view.height, radiusDp * density)
        }
        // Without clipping, the outline would only shape the shadow, and the picture's corners
        // would stay square.
        clipToOutline = true
        elevation = elevationDp * density
    }

    fun loadImage(
        url: String?,
        isClickable: Boolean = false,
        scaleType: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP,
        isFullSize: Boolean = false
    ) {
        imageUrl = url
        this.scaleType = scaleType
        // Passing null clears a listener left from an earlier call, so a reused view stops opening
        // the dialog.
        setOnClickListener(if (isClickable) OnClickListener { openFullScreen() } else null)
        this.isClickable = isClickable
        // Unless isFullSize is set, a half-resolution thumbnail is requested and shown while the
        // full image loads.
        val request = Glide.with(this).load(url)
        (if (isFullSize) request else request.thumbnail(0.5f)).into(this)
    }

    // A clickable picture opens full screen
    private fun openFullScreen() {
        // The context may be wrapped, so base contexts are followed until a FragmentActivity turns
        // up; without one no dialog opens.
        val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }.filterIsInstance<FragmentActivity>().firstOrNull()
        val url = imageUrl ?: return
        activity?.let { ImageFullScreenDialog.newInstance(url, true).show(it.supportFragmentManager, ImageFullScreenDialog.TAG) }
    }
}
