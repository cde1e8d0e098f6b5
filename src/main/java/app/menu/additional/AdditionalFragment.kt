/*
 * Shows the additional menu screen. It inflates the layout, sets up the toolbar and builds the
 * menu items with LeftMenuBuilder. MenuAdapter then lists those items in a RecyclerView. A tap on
 * an entry passes the entry's MenuTypeItem to navigationListener.openMenuItem, and the tap does
 * nothing when navigationListener is null.
 */
package app.menu.additional

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.base.fragment.ToolbarFragment
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.LeftMenuBuilder
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.uikit.recyclerlist.NorneNoRecyclerView
import ru.NorneNo.KemerovoHoshiboshi.R

class AdditionalFragment: ToolbarFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_additional, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super<ToolbarFragment>.onViewCreated(view, savedInstanceState)

        val fsToolbar = view.findViewById<FSToolbar>(R.id.additionalToolbar)
        setupToolbar(fsToolbar)

        val contentList = LeftMenuBuilder(context).buildMenuItems(true)

        val menuAdapter = MenuAdapter()
        // The listener reads navigationListener only when a row is tapped, so it uses whatever
        // listener is attached at that moment. The true and false flags go to openMenuItem
        // unchanged.
        menuAdapter.clickListener = {
            navigationListener?.openMenuItem(it, true, false)
        }
        menuAdapter.setItems(contentList)

        requireView().findViewById<NorneNoRecyclerView>(R.id.additionalLeftDrawer).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = menuAdapter
            // With no item animator, the full notifyDataSetChanged refresh done by setItems
            // redraws rows without change animations.
            itemAnimator = null
        }
    }

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    companion object {
        fun createInstance(): AdditionalFragment {
            return AdditionalFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
