package app.address.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.core.ui.base.dialog.negativeButton
import app.core.ui.base.dialog.positiveButton
import app.base.fragment.BaseFragment
import ui.address.list.AddressAdapter
import com.norneno.domain.helpers.StringResources
import app.core.utils.ViewUtils
import app.core.utils.accentColor
import app.core.utils.getColorCompatAttr
import app.core.utils.showFragmentDialog
import com.norneno.data.dto.address.Address
import com.norneno.data.ws.response.AddressesResponse
import com.norneno.domain.async.request.AsyncRequest
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.requests.DeleteAddressRequest
import com.norneno.domain.requests.LoadAddressesRequest
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.view.LoadingView
import f.i.a.a.b
import kotlinx.android.synthetic.main.activity_address_list.*
import ru.NorneNo.KemerovoHoshiboshi.R

class AddressListFragment : BaseFragment(), LoadingView {

    private var adapter: AddressAdapter? = null
    private val addresses = mutableListOf<Address>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        toolbar.setTitle(R.string.address_title)
        toolbar.setNavigationClickListener { StringResources.router().back() }
        adapter = AddressAdapter(addresses)
        addressListRecycler.run {
            adapter = this@AddressListFragment.adapter
            layoutManager = LinearLayoutManager(this@AddressListFragment.context)
        }
        adapter?.setContainerClickListener { position -> selectAddress(position) }
        adapter?.setEditClickListener { position -> editAddress(position) }
        adapter?.setDeleteClickListener { position -> showDeleteDialog(position) }
        val addListener = View.OnClickListener {
            // Reload the list once the details screen reports a change
            FragmentResults.listen(this, "AddressDetailsResult") {
                if (it is Boolean && it)
                    loadAddresses(false)
            }
            StringResources.router().navigate(ProductNavigator.addressDetails(null), false)
        }

        val mainColor = getColorCompatAttr(context, R.attr.colorEmptyIconMain)
        val lightColor = getColorCompatAttr(context, R.attr.colorEmptyIconLight)

        addressAddButton.setOnClickListener(addListener)

        // Tint the paths of the empty-state illustration with theme colors
        val d = b(context, R.drawable.empty_addresses)
        d.d("path_addresses")?.k(accentColor(context))
        d.d("path_1")?.p(mainColor)
        d.d("path_2")?.apply {
            k(mainColor)
            p(lightColor)
        }
        d.d("path_3")?.k(lightColor)
        d.d("path_4")?.p(mainColor)

        addressEmptyImage.setImageDrawable(d)
        addressEmptyImage.setOnClickListener(addListener)
        addressRefresh.setColorSchemeColors(accentColor(context))
        addressRefresh.setOnRefreshListener { loadAddresses(false) }
    }

    private fun selectAddress(position: Int) {
        arguments?.run {
            if (getBoolean("key_enable_select")) {
                FragmentResults.setResult(this@AddressListFragment, "result_address", addresses[position])
                StringResources.router().back()
            } else {
                StringResources.router().back()
            }
        } ?: StringResources.router().back()
    }

    private fun editAddress(position: Int) {
        FragmentResults.listen(this, "AddressDetailsResult") {
            if (it is Boolean && it)
                loadAddresses(false)
        }
        StringResources.router().navigate(ProductNavigator.addressDetails(addresses[position]), false)
    }

    private fun showDeleteDialog(position: Int) {
        val message = String.format(StringResources.getString(R.string.address_delete), addresses[position].name)
        showFragmentDialog(message = message) {
            positiveButton {
                val addressId = addresses[position].id
                performDelete(addressId ?: 0)
                addresses.removeAt(position)
                adapter?.notifyItemRemoved(position)
                toggleEmptyView()
            }
            negativeButton { }
        }
    }

    private fun performDelete(addressId: Int) {
        val request = DeleteAddressRequest(addressId)
        requestManager().submit(request)
    }

    private fun loadAddresses(loadCache: Boolean = true) {
        val request = LoadAddressesRequest()
        val requestConfig = AsyncRequest<AddressesResponse>().apply {
            attachView(this@AddressListFragment)
            setShowProgress(true)
            setOnSuccess {
                addresses.clear()
                addresses.addAll(it.data ?: emptyList())
                adapter?.notifyDataSetChanged()
                toggleEmptyView()
            }
        }
        requestManager().execute(request, requestConfig, loadCache)
    }

    private fun toggleEmptyView() {
        val empty = addresses.isEmpty()
        when {
            empty -> {
                ViewUtils.showView(addressEmptyImage)
                ViewUtils.hideView(addressListRecycler)
            }
            !empty -> {
                ViewUtils.hideView(addressEmptyImage)
                ViewUtils.showView(addressListRecycler)
            }
        }
    }

    override fun showLoading() {
        if (!addressRefresh.isRefreshing) ViewUtils.showView(addressProgressView)
    }

    override fun hideLoading() {
        if (addressRefresh.isRefreshing) addressRefresh.isRefreshing = false
        ViewUtils.hideView(addressProgressView)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_address_list, container,false)
    }
    companion object {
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
        if (addresses.isEmpty()) loadAddresses()
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

}
