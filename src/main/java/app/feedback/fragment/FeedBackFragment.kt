/*
 * Runs the feedback screen: a FeedBackView hosting FeedBackAdapter, which loads feedback lists,
 * feedback pages and order feedback through norneNoController and sends new feedback with an
 * optional image. The view reports user actions through listeners set in onViewCreated, and the
 * fragment answers each with a request whose AsyncRequest callback pushes the result back into the
 * view. Attaching an image goes through an options dialog, then either a storage-permission check
 * and gallery pick or a camera capture into a file created beforehand. Both image paths end in
 * onActivityResult, which hands the file to the view.
 */
package app.feedback.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import app.base.fragment.ToolbarFragment
import app.dialogs.showDialog
import com.norneno.domain.helpers.StringResources
import app.dialogs.openAppSettings
import app.feedback.adapter.FeedBackAdapter
import com.norneno.data.dto.feedback.FeedBackType
import com.norneno.data.ws.response.FeedBackResponse
import com.norneno.data.ws.response.OrderFeedBackResponse
import com.norneno.data.ws.response.SendFeedBackResponse
import com.norneno.domain.device.DeviceInfo
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.request.FeedBackRequest
import com.norneno.domain.request.OrderFeedBackRequest
import com.norneno.domain.request.SendFeedbackRequest
import com.norneno.domain.request.SendFeedbackWithImageRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.feedback.view.FeedBackView
import com.norneno.presentation.feature.feedback.view.UserType
import com.norneno.presentation.utils.FileUtils
import app.analytics.FeedbackAnalytics
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.anyRequestRequired
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.File

class FeedBackFragment : ToolbarFragment() {

    private var feedBackView: FeedBackView? = null
    /**
     * Created once in onCreate, so the same instance outlives view recreation and is set on each
     * new view in onViewCreated.
     */
    private var adapter: FeedBackAdapter? = null
    /**
     * Target of the pending camera capture, set before the camera starts; onActivityResult reads
     * the captured image from this field rather than from the result intent.
     */
    private var imageFile: File? = null

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        adapter = FeedBackAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is released while the fragment and adapter live on; callbacks that arrive
        // afterwards find feedBackView null and skip their updates.
        feedBackView?.clear()
        feedBackView = null
    }

    override fun onStart() {
        super.onStart()
        // When the view already has data it reloads itself; otherwise only order feedback is
        // requested here, and the feedback list is fetched when the view calls the load-more
        // listener.
        if (feedBackView?.hasData() == true) {
            feedBackView?.reload(true)
        } else {
            loadOrderFeedback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout root must be a FeedBackView; the cast throws otherwise.
        this.feedBackView = view as FeedBackView

        val toolbar: FSToolbar = view.findViewById(R.id.feedback_toolbar)
        setupToolbar(toolbar)

        feedBackView?.setAdapter(adapter)

        // Every load-more request also refreshes the order feedback, so order data is fetched
        // alongside each list load.
        feedBackView?.setOnLoadMoreListener { userType, count, showProgress, loadCache, clearList ->
            loadFeedBacks(userType, count, showProgress, loadCache, clearList)
            loadOrderFeedback()
        }

        // The id goes into FeedBackRequest where a full list load passes null.
        feedBackView?.setOnPageRequestListener { userType, count, id ->
            loadFeedBackPage(userType, count, id)
        }

        feedBackView?.setOnSendListener { comment, type, image, orderId ->
            sendFeedback(comment, type, image, orderId)
        }

        // The dialog offers the gallery always, the camera only when the device has one, and
        // deletion only when an image is already attached.
        feedBackView?.setOnAttachListener { hasImage ->

            showDialog {

                button(StringResources.get(R.string.feedback_load_image_gallery)) {
                    requestGalleryPermission()
                }

                if (DeviceInfo.hasCamera()) {
                    button(StringResources.get(R.string.feedback_load_image_camera)) {
                        openCamera()
                    }
                }

                if (hasImage) {
                    button(getString(R.string.feedback_delete_image)) {
                        feedBackView?.setImage(null)
                    }
                }
            }
        }
    }

    private fun loadFeedBacks(
            userType: UserType,
            count: Int,
            showProgress: Boolean,
            loadCache: Boolean,
            clearList: Boolean
    ) {
        // loadCache goes to execute separately from useCache, and showProgress decides whether the
        // whole view shows progress.
        norneNoController.execute(
                FeedBackRequest(userType, count, null),
                AsyncRequest<FeedBackResponse>().apply {
                    if (showProgress) {
                        setProgressView(feedBackView)
                    }
                    useCache = true
                    onSuccess {
                        feedBackView?.showFeedBacks(it)
                    }
                },
                loadCache
        )
    }

    private fun loadFeedBackPage(userType: UserType, count: Int, id: String) {
        norneNoController.execute(
                FeedBackRequest(userType, count, id),
                AsyncRequest<FeedBackResponse>().apply {
                    // Page loads show progress on the form row instead of the whole screen; if the
                    // form has not been created yet, the progress view is null.
                    setProgressView(adapter?.sendItemView)
                    useCache = true
                    onSuccess {
                        feedBackView?.showFeedBackPage(it)
                    }
                }
        )
    }

    private fun loadOrderFeedback() {
        norneNoController.execute(
                OrderFeedBackRequest(),
                AsyncRequest<OrderFeedBackResponse>().apply {
                    onSuccess {
                        feedBackView?.showOrderFeedBack(it)
                    }
                }
        )
    }

    private fun sendFeedback(comment: String, type: FeedBackType?, image: File?, orderId: String?) {
        // The attempt is tracked before validation, so rejected inputs are counted too.
        FeedbackAnalytics.trackSendAttempt()

        // Checks run in order and only the first failure is shown, so an empty comment is reported
        // even when type and order are also missing; a comment of only spaces passes, since only
        // isEmpty is checked.
        when {
            comment.isEmpty() -> {
                showDialog(R.string.feedback_empty_message) {
                    okButton {}
                }
            }
            type == null -> {
                showDialog(R.string.feedback_none_type) {
                    okButton {}
                }
            }
            orderId == null -> {
                showDialog(R.string.feedback_error_empty_order_id) {
                    okButton {}
                }
            }
            else -> {
                // One callback serves both request kinds chosen below.
                val callback = AsyncRequest<SendFeedBackResponse>().apply {
                    setProgressView(feedBackView)
                    setIgnoreError(false)
                    // Only NoInternetException shows a dialog here; other errors get no handling
                    // in this callback.
                    onError { throwable ->
                        if (throwable is NoInternetException) {
                            FeedbackAnalytics.trackNoInternet()
                            this@FeedBackFragment.showDialog(R.string.error_send_feedback) {
                                okButton {}
                            }
                        }
                    }
                    onSuccess { result ->
                        FeedbackAnalytics.trackSendResult()
                        // Order feedback is reloaded after every result, but the moderation notice
                        // and the form reset happen only when isSuccess is true; otherwise the
                        // form is left as it is.
                        if (result.isSuccess) {
                            this@FeedBackFragment.showDialog(
                                    R.string.feedback_published_after_checking_moderator) {
                                okButton {}
                            }
                            feedBackView?.resetForm()
                        }
                        loadOrderFeedback()
                    }
                }

                // An attached image selects the request that carries the file; otherwise the
                // text-only request runs with the same callback.
                if (image != null) {
                    norneNoController.execute(
                            SendFeedbackWithImageRequest(comment, type, image, orderId),
                            callback
                    )
                } else {
                    norneNoController.execute(
                            SendFeedbackRequest(comment, type, orderId),
                            callback
                    )
                }
            }
        }
    }

    /**
     * Sends the user to the app settings screen, used when asking again through the permission
     * prompt is not expected to work.
     */
    private fun openCheckPermissionSettings() {
        showDialog(R.string.permission_read_external_storage_gallery_settings) {
            okButton {
                context.openAppSettings()
            }
            cancelButton {}
        }
    }

    private fun requestGalleryPermission() {
        // Both storage permissions are requested together, and the gallery opens only when all of
        // them are granted.
        val request = this
                .permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .build()

        if (request.checkStatus().allGranted()) {
            openGalleryIntent()
        } else {
            request.addListener { permissions ->
                when {
                    permissions.allGranted() -> {
                        openGalleryIntent()
                    }
                    // Checked before the rationale branch, so a result that also calls for a
                    // rationale still leads to the settings dialog.
                    permissions.anyPermanentlyDenied() || permissions.anyRequestRequired() -> {
                        openCheckPermissionSettings()
                    }
                    permissions.anyShouldShowRationale() -> {
                        // Accepting the rationale calls this method again, which builds and sends
                        // a new request; declining leads to the settings dialog.
                        this@FeedBackFragment.showDialog(
                                R.string.permission_read_external_storage_gallery) {
                            okButton {
                                requestGalleryPermission()
                            }
                            cancelButton {
                                openCheckPermissionSettings()
                            }
                        }
                    }
                }
            }
            request.send()
        }
    }

    private fun openGalleryIntent() {
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // Limits the picker to images of any format.
        pickPhoto.type = "image/*"
        startActivityForResult(pickPhoto, IMAGE_PICK_REQUEST_CODE)
    }

    private fun openCamera() {
        val takePhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Without an app that handles image capture, an error dialog is shown instead; context!!
        // throws if the fragment is not attached.
        if (takePhoto.resolveActivity(context!!.packageManager) == null) {
            showDialog(R.string.error_no_camera) {
                okButton {}
            }
        } else {
            val photoFile =
                    FileUtils.createImageFile(context)
            // Stored before the camera starts because onActivityResult reads the capture from this
            // field.
            imageFile = photoFile
            // The camera app writes into this content URI; FileProvider throws if the authority
            // does not match a provider configured for the app.
            val photoURI = FileProvider.getUriForFile(
                    context!!,
                    "com.example.shop.fileprovider",
                    photoFile
            )
            takePhoto.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            startActivityForResult(takePhoto, PHOTO_CAPTURE_REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when {
            requestCode == IMAGE_PICK_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                // A pick result without a URI is dropped with no message.
                val uri = data?.data ?: return
                // This local shadows the camera field, which is left untouched by a gallery pick.
                val imageFile = FileUtils.getFileFromUri(context, uri)

                // A null result and a path that is not a regular file both show the error dialog.
                if (imageFile == null || !imageFile.isFile) {
                    showDialog(R.string.error_adding_image) {
                        okButton {}
                    }
                } else {
                    feedBackView?.setImage(imageFile)
                }
            }
            requestCode == PHOTO_CAPTURE_REQUEST_CODE && resultCode == Activity.RESULT_OK -> {
                // If no capture file was recorded, the result is ignored.
                this.imageFile?.also {
                    feedBackView?.setImage(it)
                }
            }
            else -> {
                // Cancelled results and unrelated request codes go to the default handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    companion object {
        /**
         * The two codes only need to differ so that onActivityResult can tell a capture from a
         * pick.
         */
        private const val PHOTO_CAPTURE_REQUEST_CODE = 147
        private const val IMAGE_PICK_REQUEST_CODE = 146

        fun create(): FeedBackFragment {
            return FeedBackFragment()
        }
    }
}
