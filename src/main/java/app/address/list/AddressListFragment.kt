/*
 * Shows the user's saved addresses in a list with pull-to-refresh and an empty-state picture, and
 * lets the user pick, edit, delete or add one. One mutable list, addresses, feeds the adapter.
 * Loads replace its contents and deletes remove entries from it, and each change is followed by an
 * adapter notification and toggleEmptyView. The first load runs from onStart, while a swipe
 * refresh or a true result from the details screen reloads with loadCache false. In the select
 * mode set through newInstance, tapping a row returns that address as a fragment result before
 * going back.
 */
package app.address.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.BaseFragment
import ui.address.list.AddressAdapter
import com.norneno.domain.helpers.StringResources
import app.dialogs.accentColor
import app.dialogs.getColorCompatAttr
import app.dialogs.hide
import app.dialogs.show
import app.dialogs.showDialog
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.requests.DeleteAddressRequest
import com.norneno.domain.requests.LoadAddressesRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.LoadingView
import com.sdsmdg.harjot.vectormaster.VectorMasterDrawable
import kotlinx.android.synthetic.main.activity_address_list.*
import ru.NorneNo.KemerovoHoshiboshi.R

class AddressListFragment : BaseFragment(), LoadingView {

    /**
     * Created only in setupViews, so the click handlers reach it through safe calls.
     */
    private var adapter: AddressAdapter? = null
    /**
     * Changed in place by loading and deleting, and each change is followed by a notify call on
     * the adapter and by toggleEmptyView.
     */
    private val addresses = mutableListOf<Address>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        toolbar.setTitle(R.string.address_title)
        toolbar.setNavigationClickListener { Router.back() }
        adapter = AddressAdapter(addresses)
        addressListRecycler.run {
            adapter = this@AddressListFragment.adapter
            layoutManager = LinearLayoutManager(this@AddressListFragment.context)
        }
        adapter?.containerClickListener = { position -> selectAddress(position) }
        adapter?.editClickListener = { position -> editAddress(position) }
        adapter?.deleteClickListener = { position -> showDeleteDialog(position) }
        // The add button and the empty image share this listener. It subscribes to the details
        // result before navigating with a null address, so a true result reloads the list without
        // cache.
        val addListener = View.OnClickListener {
            // Reload the list once the details screen reports a change
            FragmentResults.subscribe(this, "AddressDetailsResult") {
                if (it is Boolean && it)
                    loadAddresses(false)
            }
            Router.navigate(ProductNavigator.addressDetails(null))
        }

        // Both colors come from theme attributes, so the illustration follows the active theme.
        val mainColor = context.getColorCompatAttr(R.attr.colorEmptyIconMain)
        val lightColor = context.getColorCompatAttr(R.attr.colorEmptyIconLight)

        addressAddButton.setOnClickListener(addListener)

        // Tint the paths of the empty-state illustration with theme colors
        val emptyIcon = VectorMasterDrawable(context, R.drawable.empty_addresses)
        emptyIcon.getPathModelByName("path_addresses")?.setFillColor(context.accentColor())
        emptyIcon.getPathModelByName("path_1")?.setStrokeColor(mainColor)
        emptyIcon.getPathModelByName("path_2")?.apply {
            setFillColor(mainColor)
            setStrokeColor(lightColor)
        }
        emptyIcon.getPathModelByName("path_3")?.setFillColor(lightColor)
        emptyIcon.getPathModelByName("path_4")?.setStrokeColor(mainColor)

        addressEmptyImage.setImageDrawable(emptyIcon)
        addressEmptyImage.setOnClickListener(addListener)
        addressRefresh.setColorSchemeColors(context.accentColor())
        addressRefresh.setOnRefreshListener { loadAddresses(false) }
    }

    private fun selectAddress(position: Int) {
        arguments?.run {
            if (getBoolean("key_enable_select")) {
                // The chosen address is returned only when the select flag was set. Without it, or
                // without arguments at all, a tap just goes back.
                FragmentResults.setResult(this@AddressListFragment, "result_address", addresses[position])
                Router.back()
            } else {
                Router.back()
            }
        } ?: Router.back()
    }

    private fun editAddress(position: Int) {
        FragmentResults.subscribe(this, "AddressDetailsResult") {
            if (it is Boolean && it)
                loadAddresses(false)
        }
        Router.navigate(ProductNavigator.addressDetails(addresses[position]))
    }

    private fun showDeleteDialog(position: Int) {
        // The localized template gets the address name filled in.
        val message = String.format(StringResources.getString(R.string.address_delete), addresses[position].name)
        showDialog(message = message) {
            okButton {
                val addressId = addresses[position].id
                // A null id is sent as 0. The row is then removed locally at once, without waiting
                // for the outcome of the delete request.
                performDelete(addressId ?: 0)
                addresses.removeAt(position)
                adapter?.notifyItemRemoved(position)
                toggleEmptyView()
            }
            cancelButton { }
        }
    }

    private fun performDelete(addressId: Int) {
        val request = DeleteAddressRequest(addressId)
        norneNoController.execute(request, AsyncRequest())
    }

    /**
     * The default true is used for the first load from onStart, while refreshes and edit results
     * pass false.
     */
    private fun loadAddresses(loadCache: Boolean = true) {
        val request = LoadAddressesRequest()
        val requestConfig = AsyncRequest<AddressesResponse>().apply {
            // Progress is shown and hidden through this fragment's showProgress and hideProgress.
            setProgressView(this@AddressListFragment)
            onSuccess {
                addresses.clear()
                // Null data becomes an empty list, which makes toggleEmptyView show the empty
                // picture.
                addresses.addAll(it.data ?: emptyList())
                adapter?.notifyDataSetChanged()
                toggleEmptyView()
            }
        }
        norneNoController.execute(request, requestConfig, loadCache)
    }

    private fun toggleEmptyView() {
        val empty = addresses.isEmpty()
        when {
            empty -> {
                addressEmptyImage.show()
                addressListRecycler.hide()
            }
            !empty -> {
                addressEmptyImage.hide()
                addressListRecycler.show()
            }
        }
    }

    override fun showProgress() {
        // The spinner is skipped during a swipe refresh, so two progress indicators never show at
        // once.
        if (!addressRefresh.isRefreshing) addressProgressView.show()
    }

    override fun hideProgress() {
        // The swipe indicator is cleared however the load was started.
        if (addressRefresh.isRefreshing) addressRefresh.isRefreshing = false
        addressProgressView.hide()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_address_list, container,false)
    }
    companion object {
        /**
         * The flag stored here is read back by selectAddress when a row is tapped.
         */
        fun newInstance(enableSelect: Boolean): AddressListFragment {
            return AddressListFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("key_enable_select", enableSelect)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A list that already has items is not reloaded on return, but an empty result triggers a
        // new load on every start.
        if (addresses.isEmpty()) loadAddresses()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

}
