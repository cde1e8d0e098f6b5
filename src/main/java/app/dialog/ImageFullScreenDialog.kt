/*
 * Dialog that shows one image, loaded from a URL stored in its arguments. The URL is set by
 * newInstance, and newInstance also picks the style. onCreateView starts a Glide load with the
 * dialog as its RequestListener and shows a progress view until the load finishes; a failed load
 * closes the dialog. Tapping on or outside the photo closes it. A vertical swipe on the
 * SwipeBackLayout also closes it, fading the photo as it moves, but only while the photo is at
 * about scale 1. The view fields stay null until onCreateView assigns them, which is why every
 * access uses ?.
 */
package app.dialog

import android.app.Dialog
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.dialogs.FloatUtils
import app.dialogs.hide
import app.dialogs.show
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.norneno.domain.helpers.ErrorLogger
import com.norneno.presentation.base.view.photoview.OnOutsidePhotoTapListener
import com.norneno.presentation.base.view.photoview.OnPhotoTapListener
import com.norneno.presentation.base.view.photoview.OnScaleChangeListener
import com.norneno.presentation.base.view.photoview.PhotoView
import com.norneno.presentation.base.view.swipeLayout.DragDirection
import com.norneno.presentation.base.view.swipeLayout.SwipeBackLayout
import com.norneno.presentation.utils.ImageLoader
import ru.NorneNo.KemerovoHoshiboshi.R

class ImageFullScreenDialog : DialogFragment(), RequestListener<Drawable> {

    private var photoView: PhotoView? = null
    private var swipeLayout: SwipeBackLayout? = null
    private var progressView: View? = null

    /**
     * super.show commits a fragment transaction, which throws IllegalStateException after the host
     * has saved its state; here that is only logged, so the dialog is silently not shown.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: IllegalStateException) {
            ErrorLogger.log("ImageFullScreenDialog " + e.message)
        }

    }

    /**
     * Sets the photo's minimum size to the display size in pixels. If the dialog has no activity,
     * the point stays 0,0 and the minimums become 0.
     */
    private fun updateImageSize() {
        val manager = activity?.windowManager
        val point = Point()
        manager?.defaultDisplay?.getSize(point)
        photoView?.minimumWidth = point.x
        photoView?.minimumHeight = point.y
    }

    /**
     * Re-measures after a rotation so the minimum size follows the new width and height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updateImageSize()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_image_fullscreen, container, false)
        val context = context
        val args = arguments
        // Without a context or arguments there is nothing to load, so the dialog closes itself and
        // returns no view.
        if (context == null || args == null) {
            dismissAllowingStateLoss()
            return null
        }

        photoView = view.findViewById(R.id.fragment_image_view)
        progressView = view.findViewById(R.id.fragment_image_progress)

        progressView?.show()

        updateImageSize()

        photoView?.setOnPhotoTapListener(object : OnPhotoTapListener {
            override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
                dismissAllowingStateLoss()
            }
        })

        photoView?.setOnOutsidePhotoTapListener(object : OnOutsidePhotoTapListener {
            override fun onOutsidePhotoTap(imageView: ImageView) {
                dismissAllowingStateLoss()
            }
        })

        photoView?.setOnScaleChangeListener(object : OnScaleChangeListener {
            override fun onScaleChange(scaleFactor: Float, focusX: Float, focusY: Float, transitionFactor: Float) {
                swipeLayout?.setEnablePullToBack(FloatUtils.approxEquals(scaleFactor, 1f))
            }
        })

        // This is null if the dialog was built without newInstance; the value is passed to the
        // loader unchanged.
        val imageUrl = args.getString(URL_IMAGE)
        // listener(this) routes the load result to onLoadFailed or onResourceReady below.
        photoView?.let { target -> ImageLoader.with(context).load(imageUrl).listener(this).into(target) }

        swipeLayout = view.findViewById(R.id.fragment_swipe_layout)

        swipeLayout?.setDragDirectMode(DragDirection.VERTICAL)
        swipeLayout?.setFinishListener {
            dismissAllowingStateLoss()
        }
        swipeLayout?.setBackFactor(0.2f)
        swipeLayout?.setEnableFinishImmediately(true)

        // The photo fades as the swipe moves: for example, a fraction of 0.25 gives an alpha of
        // 0.75.
        swipeLayout?.setOnSwipeBackListener { fraction, _ ->
            photoView?.let { it.alpha = 1 - fraction }
        }

        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Makes the dialog window fill the screen in both directions instead of wrapping its
        // content.
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return dialog
    }

    /**
     * Returning false lets Glide continue its normal failure handling on the target. The dialog
     * hides the progress view and closes.
     */
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        dismissAllowingStateLoss()
        return false
    }

    /**
     * Returning false lets Glide set the drawable on the PhotoView itself; only the progress view
     * is hidden here.
     */
    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
        progressView?.hide()
        return false
    }

    companion object {

        val TAG = ImageFullScreenDialog::class.java.simpleName
        private const val URL_IMAGE = "url_image"

        /**
         * The fullScreen flag only selects between the two styles; both use STYLE_NO_TITLE.
         */
        fun newInstance(urlImage: String, fullScreen: Boolean): ImageFullScreenDialog {
            val dialog = ImageFullScreenDialog()

            val arg = Bundle()
            arg.putString(URL_IMAGE, urlImage)
            dialog.arguments = arg

            if (fullScreen) {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialogStyle)
            } else {
                dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ScreenDialogStyle)
            }

            return dialog
        }
    }
}
