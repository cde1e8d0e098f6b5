/*
 * Shows a form for creating or editing one address and submits it. newInstance stores the optional
 * address in the arguments, and onViewCreated reads it back to pick create or edit mode. The
 * form's fields come from the regional settings, filtered to the address group. The form's submit
 * callback calls sendAddress, which runs an AddressRequest; on success it publishes a true result
 * and navigates back, and a missing connection offers a retry.
 */
package app.address.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.location.SettingsProvider
import app.dialogs.showDialog
import com.norneno.domain.helpers.StringResources
import app.base.fragment.BaseFragment
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.SendAddressResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.requests.AddressRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.address.view.AddressFormView
import com.norneno.presentation.utils.KeyboardUtils
import ru.NorneNo.KemerovoHoshiboshi.R

class AddressDetailsFragment : BaseFragment() {

    /**
     * Stays null if the root view is not an AddressFormView; every later use is a safe call, so
     * the form then does nothing.
     */
    private var formView: AddressFormView? = null

    companion object {
        /**
         * A null address means create mode; a non-null one is prefilled and switches the title to
         * edit.
         */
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
        KeyboardUtils.hideKeyboard(this)

        formView = view as? AddressFormView
        val regionalSettings = SettingsProvider.getRegionalSettings()
        // Null when there are no regional settings, which the check below treats like an empty
        // list.
        val fields = regionalSettings?.fields?.filter { it.group == PersonalFields.ADDRESS }

        // With no address fields there is nothing to show, so the screen closes before the toolbar
        // or callbacks are set up.
        if (fields.isNullOrEmpty()) {
            Router.back()
            return
        }

        formView?.fields = fields
        val address: Address? = arguments?.getParcelable("key_address")

        val toolbar = requireView().findViewById<FSToolbar>(R.id.id_toolbar)
        if (address == null) toolbar.setTitle(R.string.address_create)
        else {
            toolbar.setTitle(R.string.address_edit)
            formView?.address = address
        }
        toolbar.setNavigationClickListener { Router.back() }
        // The trailing callback shows whatever the form passes it in a dialog that has only a
        // cancel button.
        formView?.setCallbacks(
            onSubmitClick = { sendAddress(it) }
        ) {
            showDialog(it) {
                cancelButton { }
            }
        }
    }

    /**
     * Each call builds a new AsyncRequest, so a retry calls this again with the same address and
     * gets fresh callbacks.
     */
    private fun sendAddress(address: Address) {
        val callback: AsyncRequest<SendAddressResponse> = AsyncRequest()
        callback.setProgressView(formView)
        callback.onError {
            // Only a missing connection offers a retry; other errors are left to the callback
            if (it is NoInternetException) {
                showDialog(R.string.error_create_address) {
                    button(R.string.general_repeat) { sendAddress(address) }
                    cancelButton { }
                }
            }
        }
        callback.onSuccess {
            // The result is set before navigating back.
            FragmentResults.setResult(this, "AddressDetailsResult", true)
            Router.back()
        }
        norneNoController.execute(AddressRequest(address), callback)
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
