/*
 * Shows one history order in full. create puts only the order's id in the arguments. onViewCreated
 * looks that id up in OrderCache and binds the order to an expanded HistoryOrderItemView.
 */
package app.history.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.base.fragment.ToolbarFragment
import app.history.data.cache.OrderCache
import com.norneno.domain.di.component.AppComponent
import com.norneno.presentation.feature.history.view.HistoryOrderItemView
import kotlinx.android.synthetic.main.fragment_order_details.*
import ru.NorneNo.KemerovoHoshiboshi.R

// An order of the history (from OrderCache), expanded
class OrderDetailsFragment : ToolbarFragment() {

    override fun inject(appComponent: AppComponent) = appComponent.inject(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_order_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupToolbar(orderDetailsToolbar)
        // A missing id, or an order no longer in OrderCache, returns here, leaving the screen with
        // its toolbar only.
        val order = OrderCache.get(arguments?.getString(ORDER_ID)) ?: return
        view.findViewById<HistoryOrderItemView>(R.id.orderDetailsView).apply {
            bind(order) { }
            setExpanded(true, false)
        }
    }

    companion object {
        private const val ORDER_ID = "order_id"

        /**
         * Only the id travels in the Bundle, so the order must already be in OrderCache when this
         * screen is shown.
         */
        fun create(id: String) = OrderDetailsFragment().apply { arguments = bundleOf(ORDER_ID to id) }
    }
}
