package app.menu.fragment

import app.base.fragment.ToolbarFragment
import com.norneno.domain.di.component.AppComponent

// TEMPORARY: stands for the menu screen (MenuFragment.kt, still excluded) until the menu job lands; delete then
class MenuFragment : ToolbarFragment() {
    override fun inject(appComponent: AppComponent) = appComponent.inject(this)
}
