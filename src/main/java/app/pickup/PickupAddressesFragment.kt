/*
 * Builds its list in code: a vertical LinearLayout holding one TextView per pickup address from
 * LocationStore, with the name shown above the address. A tap stores that address as this
 * fragment's result under "PickupAddress" and then goes back.
 */
package app.pickup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.base.fragment.BaseFragment
import app.dialogs.dpToPx
import app.dialogs.getColorCompatAttr
import app.location.LocationStore
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.base.navigation.FragmentResults
import com.norneno.presentation.base.navigation.Router
import ru.NorneNo.KemerovoHoshiboshi.R

// The city's pickup addresses: the tapped one is returned under "PickupAddress" (checkout)
class PickupAddressesFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(context.getColorCompatAttr(R.attr.colorWindowBackground))
            // No saved addresses (null) leaves an empty layout on the window background.
            LocationStore.getPickupAddresses().orEmpty().forEach { address ->
                addView(TextView(context).apply {
                    text = "${address.name}\n${address.address}"
                    // 16dp at the sides and 12dp at top and bottom, converted to pixels for the
                    // device's density.
                    setPadding(context.dpToPx(16), context.dpToPx(12), context.dpToPx(16), context.dpToPx(12))
                    setOnClickListener {
                        FragmentResults.setResult(this@PickupAddressesFragment, "PickupAddress", address)
                        Router.back()
                    }
                })
            }
        }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }
}
