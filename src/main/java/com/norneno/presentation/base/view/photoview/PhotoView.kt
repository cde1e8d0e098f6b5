package com.norneno.presentation.base.view.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView

// A tap on the picture: x and y are the tap's place as fractions of the picture's width and height
interface OnPhotoTapListener {
    fun onPhotoTap(view: ImageView, x: Float, y: Float)
}

// A tap beside the picture
interface OnOutsidePhotoTapListener {
    fun onOutsidePhotoTap(imageView: ImageView)
}

// The zoom changed: scaleFactor is the picture's scale now (1: fitted in the view), transitionFactor this step's change
interface OnScaleChangeListener {
    fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float, transitionFactor: Float)
}

/**
 * The picture can grow to three times its fitted size.
 */
private const val MAX_SCALE = 3f

/**
 * A picture fitted in the view that zooms with two fingers (up to MAX_SCALE), is moved with one
 * finger while zoomed, and tells the taps on and beside it. The project's small replacement for
 * Chris Banes' PhotoView, whose build on Maven Central (io.getstream:photoview) the project's Kotlin
 * 1.7 compiler cannot read.
 */
class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs) {

    private var photoTapListener: OnPhotoTapListener? = null
    private var outsideTapListener: OnOutsidePhotoTapListener? = null
    private var scaleListener: OnScaleChangeListener? = null

    // The user's zoom and move over the fitted picture
    private val zoom = Matrix()
    /**
     * This is the fit into the view followed by zoom, rebuilt on every updateMatrix. Taps are
     * mapped through it too.
     */
    private val shown = Matrix()

    /**
     * 1 means fitted. The value stays within 1..MAX_SCALE and moves in step with zoom's scaling.
     */
    var scale = 1f
        private set

    private val taps = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down is what lets the detector go on to see this gesture's scrolls and
        // taps.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            val rect = displayRect()
            if (rect != null && rect.contains(e.x, e.y)) {
                // For example, a tap at x 150 on a picture that shows from 100 with width 200
                // gives 0.25.
                photoTapListener?.onPhotoTap(this@PhotoView, (e.x - rect.left) / rect.width(), (e.y - rect.top) / rect.height())
            } else {
                outsideTapListener?.onOutsidePhotoTap(this@PhotoView)
            }
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            // Scroll distances run from the new point back to the old, hence the negation.
            // Unzoomed, updateMatrix centres the picture again, so nothing moves.
            zoom.postTranslate(-distanceX, -distanceY)
            updateMatrix()
            return true
        }
    })

    private val pinch = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // The step is clamped so scale stays within 1..MAX_SCALE. For example, at 2.5 with a
            // pinch of 1.4, 3.5 is cut to 3 and the factor becomes 1.2.
            val factor = (scale * detector.scaleFactor).coerceIn(1f, MAX_SCALE) / scale
            scale *= factor
            zoom.postScale(factor, factor, detector.focusX, detector.focusY)
            updateMatrix()
            scaleListener?.onScaleChange(scale, detector.focusX, detector.focusY, factor)
            return true
        }
    })

    init {
        // imageMatrix is applied only with the MATRIX scale type.
        scaleType = ScaleType.MATRIX
    }

    fun setOnPhotoTapListener(listener: OnPhotoTapListener) {
        photoTapListener = listener
    }

    fun setOnOutsidePhotoTapListener(listener: OnOutsidePhotoTapListener) {
        outsideTapListener = listener
    }

    fun setOnScaleChangeListener(listener: OnScaleChangeListener) {
        scaleListener = listener
    }

    // While zoomed the parents (the swipe-back) leave the moves to the picture
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // One finger on an unzoomed picture leaves the moves to the parents; a second finger keeps
        // them here for the pinch.
        parent?.requestDisallowInterceptTouchEvent(scale > 1f || event.pointerCount > 1)
        pinch.onTouchEvent(event)
        // During a pinch the tap detector is not fed, so the fingers are not taken for a scroll or
        // a tap.
        if (!pinch.isInProgress) taps.onTouchEvent(event)
        // The whole gesture, from its down, stays with this view.
        return true
    }

    // A new picture is shown fitted, unzoomed
    override fun setImageDrawable(drawable: Drawable?) {
        super.setImageDrawable(drawable)
        zoom.reset()
        scale = 1f
        updateMatrix()
    }

    /**
     * A new size fits the picture again.
     */
    override fun setFrame(l: Int, t: Int, r: Int, b: Int): Boolean = super.setFrame(l, t, r, b).also { updateMatrix() }

    // Where the picture is in the view, or null without one
    private fun displayRect(): RectF? = picture()?.also { shown.mapRect(it) }

    private fun picture(): RectF? = drawable?.takeIf { it.intrinsicWidth > 0 && it.intrinsicHeight > 0 }
        ?.let { RectF(0f, 0f, it.intrinsicWidth.toFloat(), it.intrinsicHeight.toFloat()) }

    // The picture fitted in the view, then zoomed, kept from leaving gaps at the sides it overfills
    private fun updateMatrix() {
        // With no picture or no width yet, nothing happens; setFrame calls this again once the
        // view is laid out.
        val picture = picture()?.takeIf { width > 0 } ?: return
        val view = RectF(0f, 0f, width.toFloat(), height.toFloat())
        shown.setRectToRect(picture, view, Matrix.ScaleToFit.CENTER)
        shown.postConcat(zoom)
        // From here on, picture is where the picture shows in the view.
        shown.mapRect(picture)
        val dx = correction(picture.left, picture.right, view.right)
        val dy = correction(picture.top, picture.bottom, view.bottom)
        // The correction is also kept in zoom, so the next gesture starts from the corrected
        // place.
        zoom.postTranslate(dx, dy)
        shown.postTranslate(dx, dy)
        imageMatrix = shown
    }

    /**
     * A picture no longer than the view is centred: 0..300 in 500 moves by 100. A longer one loses
     * its gap: 40..900 in 500 moves by -40.
     */
    private fun correction(start: Float, end: Float, size: Float): Float = when {
        end - start <= size -> (size - (end - start)) / 2 - start
        start > 0 -> -start
        end < size -> size - end
        else -> 0f
    }
}
