/*
 * Extends the base fragment with toolbar navigation icons and drawer arrow animation. setupToolbar
 * stores the toolbar and chooses one of three icon and click combinations from the location
 * setting, the fragment's type and the top navigation history item. reapplyToolbar runs the same
 * choice again on the stored toolbar. When the drawer toggle is chosen, its drawable is kept so
 * that setDrawerProgress can animate it from the drawer's slide offset.
 */
package app.base.fragment

import android.content.Context
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import app.dialogs.getColorCompatAttr
import app.dialogs.getDrawableColor
import app.locations.ui.ChooseLocationFragment
import app.location.SettingsProvider
import app.menu.fragment.MenuFragment
import com.norneno.presentation.base.navigation.DrawerListener
import app.navigation.core.history.model.NavigationItem
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.toolbar.FSToolbar
import ru.NorneNo.KemerovoHoshiboshi.R

// Opens the location selection from the menu toolbar.
private val LocationClickListener: () -> Unit = { Router.navigate(ProductNavigator.chooseLocationScreen()) }

/**
 * Top-level lambdas hold no reference to any fragment, so one instance serves every toolbar.
 */
private val BackClickListener: () -> Unit = { Router.exit() }

abstract class ToolbarFragment : BaseFragment() {

    /**
     * Null when the host does not implement DrawerListener or the fragment is detached.
     */
    protected var drawerListener: DrawerListener? = null
        private set
    private var toolbar: FSToolbar? = null
    /**
     * Set only by the drawer-toggle branch of setupToolbar. While it is null, setDrawerProgress
     * does nothing.
     */
    private var drawerArrow: DrawerArrowDrawable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        drawerListener = context as? DrawerListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, reapplyToolbar does nothing until the next setupToolbar call stores a new
        // toolbar.
        toolbar = null
    }

    override fun onDetach() {
        super.onDetach()
        drawerListener = null
    }

    fun reapplyToolbar() {
        // Lets callers refresh the icon choice, for example after the navigation history changes.
        toolbar?.let { setupToolbar(it) }
    }

    // Navigation icon: geolocation on the menu, back arrow on added screens and location choice, drawer toggle otherwise.
    protected fun setupToolbar(toolbar: FSToolbar) {
        this.toolbar = toolbar
        val activityContext = context
        val defaultColor = activityContext.getColorCompatAttr(R.attr.colorToolbarIcon)
        // Only a MenuFragment with location enabled returns early. A MenuFragment with location
        // disabled falls through to the history-based choice below.
        if (SettingsProvider.isLocationEnabled) {
            if (this is MenuFragment) {
                toolbar.navigationContentDescription = getString(R.string.title_location)
                toolbar.setNavigationIcon(activityContext.getDrawableColor(R.drawable.side_geolocation, defaultColor))
                toolbar.setNavigationClickListener(LocationClickListener)
                return
            }
        }
        // Null when the host is not a MainActivity or the history is empty. Null never equals ADD,
        // so the drawer branch runs unless this is a ChooseLocationFragment.
        val topNavigationItemType = mainActivity?.navigationHistory?.items?.lastOrNull()?.itemType
        if (topNavigationItemType == NavigationItem.ItemType.ADD || this is ChooseLocationFragment) {
            toolbar.setNavigationIcon(activityContext.getDrawableColor(R.drawable.ic_back, defaultColor))
            toolbar.setNavigationClickListener(BackClickListener)
        } else {
            val drawerArrow = DrawerArrowDrawable(activityContext).apply { color = defaultColor }
            toolbar.setNavigationIcon(drawerArrow)
            // mainActivity is read at click time, so a click after detach does nothing.
            toolbar.setNavigationClickListener { mainActivity?.openNavigationDrawer() }
            this.drawerArrow = drawerArrow
        }
    }

    fun setDrawerProgress(slideOffset: Float) {
        // A slide offset of 0 draws the hamburger and 1 draws the arrow, so a half-open drawer at
        // 0.5 shows the shape halfway between them.
        drawerArrow?.progress = slideOffset
    }
}
