/*
 * Collects a candidate's application for one vacancy and posts it as a NewCandidateRequest: an
 * avatar photo, personal fields, education, gender and the messengers the candidate prefers.
 * onViewCreated wires the listeners and builds the form, which prefills name, phone, birthday and
 * gender from the session client. Spinner and date choices are copied into fields of the fragment.
 * The avatar comes either from the gallery, after a storage permission check, or from the camera;
 * both paths end in onActivityResult, which sets avatarFile and refreshes the preview. Submission
 * checks the vacancy id, then the avatar, then the validator before sending, and the fragment
 * serves as the request's loading view.
 */
package app.vacancies.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.norneno.data.dto.Gender
import com.norneno.data.dto.textdata.TextDataModelName
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_BIRTHDAY
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_EDUCATION
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_EMAIL
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_GENDER
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_MESSAGE
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_NAME
import com.norneno.data.dto.textdata.TextDataModelName.CANDIDATE_PHONE
import com.norneno.data.ws.response.NewCandidateResponse
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.helpers.FormValidator
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.NewCandidateRequest
import com.norneno.domain.device.CalendarHolder
import com.norneno.domain.device.DeviceInfo
import com.norneno.presentation.base.view.FieldValue
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.inputView.InputListener
import com.norneno.presentation.base.view.inputView.InputViewType
import com.norneno.presentation.base.view.titlelist.FormField
import com.norneno.presentation.base.view.titlelist.TitleListView
import com.norneno.presentation.base.view.wheelPicker.WheelPicker
import com.norneno.presentation.utils.FileUtils
import com.norneno.presentation.utils.ImageLoader
import com.norneno.presentation.utils.KeyboardUtils
import app.base.fragment.BaseFragment
import com.norneno.presentation.base.navigation.Router
import com.norneno.domain.helpers.StringResources
import app.dialogs.createDialog
import app.dialogs.hide
import app.dialogs.openAppSettings
import app.dialogs.show
import app.dialogs.showDialog
import app.education.CandidateField
import app.education.EducationLevel
import app.location.SessionHolder
import com.fondesa.kpermissions.PermissionStatus
import com.fondesa.kpermissions.allGranted
import com.fondesa.kpermissions.anyPermanentlyDenied
import com.fondesa.kpermissions.allPermanentlyDenied
import com.fondesa.kpermissions.anyShouldShowRationale
import com.fondesa.kpermissions.extension.permissionsBuilder
import kotlinx.android.synthetic.main.activity_new_candidate.*
import ru.NorneNo.KemerovoHoshiboshi.R
import java.io.File
import java.util.Calendar
import java.util.Locale

class NewCandidateFragment : BaseFragment(), LoadingView {

    /**
     * Read from arguments in onCreate; a null or empty value makes submission navigate back
     * instead of sending.
     */
    private var vacancyId: String? = null
    /**
     * The image that gets submitted; null both shows the add placeholder instead of a preview and
     * blocks submission.
     */
    private var avatarFile: File? = null
    /**
     * Target file handed to the camera app; it becomes avatarFile only when the capture returns
     * RESULT_OK.
     */
    private var pendingPhotoFile: File? = null
    private var titleList: TitleListView? = null
    /**
     * Birthday field found after rendering, so the date dialog can write the formatted date into
     * it.
     */
    private var birthdayInputView: FieldValue? = null
    /**
     * Value sent as birthday, taken from wheelPicker.date, which is kept apart from the formatted
     * text shown in the field.
     */
    private var birthDate: String? = null
    private var gender: Gender? = null
    private var education: EducationLevel? = null

    /**
     * Spinner positions index directly into these arrays, so the item lists built in buildInputs
     * must keep the same order.
     */
    private val genders = Gender.values()
    private val educationLevels = EducationLevel.values()

    private val validator by lazy { FormValidator() }
    /**
     * Field-to-view map checked by the validator; buildInputs clears and refills it on every call.
     */
    private val inputViews = mutableMapOf<FormField, FieldValue>()

    /**
     * Built on the first click on the birthday row; OK copies both the display text and the raw
     * date from the shared picker.
     */
    private val dateDialog: AlertDialog by lazy {
        context.createDialog(customView = wheelPicker) {
            okButton {
                val formattedDate = wheelPicker.formattedDate
                birthdayInputView?.setText(formattedDate)
                birthDate = wheelPicker.date
            }
        }
    }

    /**
     * Lazy and shared: buildInputs sets and reads its date while filling the form, and the date
     * dialog later uses the same instance as its custom view.
     */
    private val wheelPicker by lazy {
        WheelPicker(context).apply {
            // the latest selectable birth year is 11 years before the current one
            maxYear = CalendarHolder.now().get(Calendar.YEAR) - 11
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vacancyId = arguments?.getString(KEY_VACANCY_ID)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.activity_new_candidate, container, false)

    /**
     * setupListeners also renders the form, so the views that submitCandidate reads exist only
     * after this runs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KeyboardUtils.setup(this)

        setupListeners()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    private fun setupSocialMessengers() {
        val messengers = listOf(
            newCandidateTelegram,
            newCandidateWhatsapp,
            newCandidateViber,
            newCandidateFacebook,
        )
        // Each click flips the current selection, so the four buttons act as independent toggles
        // rather than a single choice.
        val messengerClickListener: (View) -> Unit = { view ->
            setMessengerSelected(view, !view.isSelected)
        }
        for (messenger in messengers) {
            // Every messenger starts unselected, at 0.4 alpha.
            setMessengerSelected(messenger, false)
            messenger.setOnClickListener(messengerClickListener)
        }
    }

    private fun setMessengerSelected(v: View, isSelected: Boolean) {
        v.isSelected = isSelected
        // Selected buttons are fully opaque and unselected ones faded to 0.4, the only visual cue
        // for the flag later sent in the request.
        v.alpha = if (isSelected) 1.0f else 0.4f
    }

    private fun submitCandidate() {
        val id = vacancyId
        // Without a vacancy there is nothing to apply to, so the screen closes instead.
        if (id.isNullOrEmpty()) return Router.back()

        val image = avatarFile
        if (image == null) {
            return showDialog(
                R.string.new_candidate_error_avatar,
                block = { okButton {} },
            )
        }

        // Runs only after the avatar check, so a missing photo is reported before any field error.
        val error = validator.findFirstError(inputViews, null)
        if (error != null) return showDialog(error, block = { okButton {} })

        val name = getInputText(TextDataModelName.CANDIDATE_NAME)
        val phone = getInputText(TextDataModelName.CANDIDATE_PHONE)
        val birth = birthDate.orEmpty()
        // Gender and education are set only by the spinner listeners; if either was never
        // recorded, submission stops here without a dialog.
        val genderValue = gender ?: return
        val educationValue = education ?: return

        val email = getInputText(TextDataModelName.CANDIDATE_EMAIL)
        val message = getInputText(TextDataModelName.CANDIDATE_MESSAGE)

        val telegram = newCandidateTelegram.isSelected
        val whatsapp = newCandidateWhatsapp.isSelected
        val viber = newCandidateViber.isSelected
        val fb = newCandidateFacebook.isSelected

        val request = NewCandidateRequest(
            id = id,
            image = image,
            name = name,
            phone = phone,
            birthday = birth,
            gender = genderValue.name.lowercase(Locale.US),
            education = educationValue.name.lowercase(Locale.US),
            email = email,
            message = message,
            telegram = telegram,
            whatsapp = whatsapp,
            viber = viber,
            fb = fb
        )
        val callback: AsyncRequest<NewCandidateResponse> = AsyncRequest()
        // Registers the fragment as the request's LoadingView, whose showProgress and hideProgress
        // below toggle the progress indicator.
        callback.setProgressView(this)
        callback.setIgnoreError(false)
        // Only a NoInternetException gets a dialog here; other failures show nothing from this
        // handler.
        callback.onError { throwable ->
            if (throwable is NoInternetException) {
                showDialog(
                    message = StringResources.getString(R.string.error_loading),
                    block = { okButton {} }
                )
            }
        }
        callback.onSuccess {
            // A response flagged isError produces no confirmation dialog.
            if (!it.isError) {
                showDialog(
                    message = StringResources.getString(R.string.new_candidate_send),
                    block = { okButton {} }
                )
            }
        }
        norneNoController.execute(request, callback)
    }

    private fun setupListeners() {
        newCandidateToolbar.setNavigationClickListener { Router.back() }
        newCandidateAvatar.setOnClickListener { showPhotoOptionsDialog() }
        newCandidateButton.setOnClickListener { submitCandidate() }

        buildInputs()
        setupSocialMessengers()
    }

    private fun buildInputs() {
        val container = newCandidateFields
        // Clearing the container and the map first keeps a second call from stacking duplicate
        // rows or leaving stale entries.
        container.removeAllViews()
        inputViews.clear()
        val titleList = TitleListView(context)

        //добавление полей
        val list = mutableListOf<CandidateField>()
        val client = SessionHolder.getClient()
        list.add(
            CandidateField(CANDIDATE_NAME, client?.name, InputViewType.EDIT, true)
        )
        list.add(CandidateField(CANDIDATE_PHONE, client?.phone, InputViewType.EDIT, true))
        // Passing the client's date through the picker stores birthDate in the picker's own
        // format, the same form the dialog's OK button would store.
        client?.dateOfBirth?.let {
            wheelPicker.date = it
            birthDate = wheelPicker.date
        }
        list.add(
            CandidateField(
                CANDIDATE_BIRTHDAY,
                wheelPicker.formatDate(client?.dateOfBirth),
                InputViewType.CLICK,
                true
            )
        )
        // Gender and education start empty; gender may be preselected after rendering from the
        // client profile.
        list.add(CandidateField(CANDIDATE_GENDER, null, InputViewType.SPINNER, true))
        list.add(CandidateField(CANDIDATE_EDUCATION, null, InputViewType.SPINNER, true))
        list.add(CandidateField(CANDIDATE_EMAIL, null, InputViewType.EDIT, false))
        list.add(CandidateField(CANDIDATE_MESSAGE, null, InputViewType.EDIT, false))

        // Only the birthday row reacts to clicks, by opening the date dialog.
        titleList.clickListener = { modelName ->
            if (modelName == CANDIDATE_BIRTHDAY) dateDialog.show()
        }
        // Returning null for other fields leaves them without spinner items.
        titleList.spinnerItemsCreator = { modelName ->
            when (modelName) {
                CANDIDATE_GENDER -> genders.map { StringResources.getString(it.hintRes) }
                CANDIDATE_EDUCATION -> educationLevels.map { StringResources.getString(it.labelRes) }
                else -> null
            }
        }
        titleList.spinnerListenerCreator = { modelName ->
            when (modelName) {
                CANDIDATE_GENDER -> object :
                    InputListener {
                    override fun onItemSelected(item: String, position: Int) {
                        // The position follows the same ordering as the item list built above, so
                        // position 1 selects genders[1].
                        gender = genders[position]
                    }
                }
                CANDIDATE_EDUCATION -> object :
                    InputListener {
                    override fun onItemSelected(item: String, position: Int) {
                        education = educationLevels[position]
                    }
                }
                else -> null
            }
        }
        // Rendering must come before titleList.inputViews is read below, since the views are
        // created here.
        titleList.render(null, list, container)
        container.addView(titleList)
        client?.gender?.let {
            // Uses the same values() order as the spinner items, so the index matches a spinner
            // position; a gender not found gives -1 and is skipped.
            val index: Int = Gender.values().indexOf(it)
            if (index >= 0) {
                titleList.setSpinnerValue(index, CANDIDATE_GENDER)
            }
        }
        // Keeps the first rendered view whose field is the birthday, or null if there is none.
        birthdayInputView = titleList.inputViews.firstNotNullOfOrNull { (field, view) ->
            if (field.modelName == CANDIDATE_BIRTHDAY) view else null
        }

        this.titleList = titleList
        inputViews.putAll(titleList.inputViews)
    }

    private fun getInputText(modelName: TextDataModelName): String {
        // Reads the rendered views rather than inputViews; a missing list or field yields an empty
        // string.
        return titleList?.views
            ?.entries
            ?.firstOrNull { it.key.modelName == modelName }
            ?.value
            ?.textValue
            .orEmpty()
    }

    private fun refreshImagePreview() {
        val file = avatarFile
        if (file == null) {
            newCandidateImageAdd.show()
            newCandidateImage.hide()
            return
        }

        newCandidateImageAdd.hide()
        newCandidateImage.show()

        // Loads the chosen file into the image view, centre-cropped and then cropped to a circle.
        ImageLoader.with(this)
            .load(file)
            .centerCrop()
            .circleCrop()
            .into(newCandidateImage)
    }

    private fun showPhotoOptionsDialog() {
        // Captured when the dialog opens, so the delete option reflects the state at that moment.
        val hasImage = avatarFile != null
        showDialog {
            button(StringResources.getString(R.string.feedback_load_image_gallery)) {
                checkStoragePermission()
            }
            // The selfie option appears only on devices reporting a camera.
            if (DeviceInfo.hasCamera()) {
                button(StringResources.getString(R.string.new_candidate_selfie)) {
                    openCamera()
                }
            }
            if (hasImage) {
                button(StringResources.getString(R.string.feedback_delete_image)) {
                    avatarFile = null
                    refreshImagePreview()
                }
            }
        }
    }

    private fun openGallery() {
        // Asks a picker for images only; the chosen URI comes back in onActivityResult under
        // REQUEST_GALLERY_IMAGE.
        val gallery = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        gallery.type = "image/*"
        startActivityForResult(gallery, REQUEST_GALLERY_IMAGE)
    }

    private fun openCamera() {
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Exits with an error dialog when no app can handle image capture, before any file is
        // created.
        if (camera.resolveActivity(context.packageManager) == null) {
            return showDialog(R.string.error_no_camera, block = { okButton {} })
        }

        // The file is created up front and exposed through the FileProvider URI so the camera app
        // can write the full image into it.
        val imageFile = FileUtils.createImageFile(context)
        pendingPhotoFile = imageFile
        camera.putExtra(
            MediaStore.EXTRA_OUTPUT,
            FileProvider.getUriForFile(context, FILE_PROVIDER, imageFile)
        )

        startActivityForResult(camera, REQUEST_CAMERA_IMAGE)
    }

    private fun checkStoragePermission() {
        // A new request is built on every call, including the retries started from the rationale
        // dialog.
        val request =
            permissionsBuilder(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).build()

        // Already granted permissions skip the request and open the picker at once.
        if (request.checkStatus().allGranted()) {
            openGallery()
            return
        }

        request.addListener(object : com.fondesa.kpermissions.request.PermissionRequest.Listener {
            override fun onPermissionsResult(result: List<PermissionStatus>) {
                if (result.allGranted()) {
                    openGallery()
                    return
                }
                // Any permanently denied permission falls through to the settings dialog, since
                // the system will not ask again.
                if (!result.anyPermanentlyDenied() && !result.allPermanentlyDenied()) {
                    // OK asks again by restarting this method; cancel offers the app settings
                    // instead.
                    if (result.anyShouldShowRationale()) {
                        showDialog(
                            R.string.permission_read_external_storage_gallery,
                            block = {
                                okButton { checkStoragePermission() }
                                cancelButton { showPermissionSettingsDialog() }
                            }
                        )
                    }
                    return
                }
                showPermissionSettingsDialog()
            }
        })
        request.send()
    }

    private fun showPermissionSettingsDialog() {
        // Shown once asking again cannot succeed: OK opens the app's system settings page, cancel
        // just closes.
        showDialog(
            R.string.permission_read_external_storage_gallery_settings,
            block = {
                okButton {
                    context.openAppSettings()
                }
                cancelButton {}
            }
        )
    }

    /**
     * LoadingView callbacks used by the submit request.
     */
    override fun hideProgress() {
        newCandidateProgress.hide()
    }

    override fun showProgress() {
        newCandidateProgress.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A gallery result with a non-OK code matches neither branch and goes to super, while
        // every camera result is handled here.
        when {
            requestCode == REQUEST_GALLERY_IMAGE && resultCode == Activity.RESULT_OK -> {
                val uri = data?.data ?: return

                val file = FileUtils.getFileFromUri(context, uri)
                // A URI that cannot be turned into a regular file keeps the previous avatar and
                // shows an error; the preview refresh still runs.
                if (file != null && file.isFile) {
                    avatarFile = file
                } else {
                    showDialog(R.string.error_adding_image, block = { okButton {} })
                }

                refreshImagePreview()
            }
            requestCode == REQUEST_CAMERA_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    avatarFile = pendingPhotoFile
                    refreshImagePreview()
                } else {
                    // A cancelled or failed capture drops the pending file, leaving any earlier
                    // avatar in place.
                    pendingPhotoFile = null
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object Factory {

        /**
         * Stores the vacancy id in arguments under the key that onCreate reads back.
         */
        fun newInstance(vacancyId: String) = NewCandidateFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_VACANCY_ID, vacancyId)
            }
        }
    }
}

private const val KEY_VACANCY_ID = "KEY_VACANCY_ID"

private const val FILE_PROVIDER = "com.example.restaurant.fileprovider"

/**
 * These codes tell the two picker results apart in onActivityResult.
 */
private const val REQUEST_GALLERY_IMAGE = 146
private const val REQUEST_CAMERA_IMAGE = 147
