package app.address.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ViewIds
import app.data.settings.SettingsProvider
import app.dialogs.DialogUtils
import com.norneno.domain.helpers.StringResources
import app.dialog.DialogButtons
import app.base.fragment.BaseFragment
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.SendAddressResponse
import com.norneno.domain.callbacks.request.RequestCallback
import com.norneno.domain.callbacks.request.RequestCallbackImpl
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.requests.AddressRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.address.view.AddressFormView
import com.norneno.presentation.utils.KeyboardUtils
import ru.NorneNo.KemerovoHoshiboshi.R

class AddressDetailsFragment : BaseFragment() {

    private var formView: AddressFormView? = null

    companion object {
        fun newInstance(address: Address?) : AddressDetailsFragment {
            val frag = AddressDetailsFragment()
            val args = Bundle()
            args.putParcelable("key_address", address)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.activity_address_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        KeyboardUtils.hide(this)

        formView = view as? AddressFormView
        val addressContainer = SettingsProvider.getRegionalSettings()
        val fields = addressContainer?.fields?.filter { it.group == PersonalFields.ADDRESS }

        if (fields.isNullOrEmpty()) {
            StringResources.getRouter().back()
            return
        }

        formView?.fields = fields
        val address: Address? = arguments?.getParcelable("key_address")

        val toolbar = requireView().findViewById<FSToolbar>(ViewIds.id_toolbar)
        if (address == null) toolbar.setTitle(R.string.address_create)
        else {
            toolbar.setTitle(R.string.address_edit)
            formView?.address = address
        }
        toolbar.setNavigationClickListener { StringResources.getRouter().back() }
        formView?.setCallbacks(
            onSubmitClick = { sendAddress(it) }
        ) {
            DialogUtils.showDialogWithMessage(this, it) {
                DialogButtons.cancelButton(this) { }
            }
        }
    }

    private fun sendAddress(address: Address) {
        val callback: RequestCallback<SendAddressResponse> = RequestCallbackImpl()
        callback.setLoadingView(formView)
        callback.setOnError {
            // Only a missing connection offers a retry; other errors are left to the callback
            if (it is NoInternetException) {
                DialogUtils.showDialogWithMessageRes(this, R.string.error_create_address) {
                    DialogButtons.positiveButton(this, R.string.general_repeat) { sendAddress(address) }
                    DialogButtons.cancelButton(this) { }
                }
            }
        }
        callback.setOnSuccess {
            FragmentResults.sendResult(this, "AddressDetailsResult", true)
            StringResources.getRouter().back()
        }
        requestExecutor.execute(AddressRequest(address), callback)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
