/*
 * Backs the side navigation list with three kinds of rows, a header, ordinary menu entries and a
 * version line, and chooses the kind for each item from its MenuTypeItem id. Entry rows and the
 * version row report clicks through the listener, which must be assigned before any row is clicked
 * because it is lateinit. One row at a time can be marked selected: setSelectedPosition records
 * it, and the entry row at that position is drawn activated, which the background from
 * LeftMenuBackground shows as a shaded state.
 */
package app.ui.leftmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.base.BaseTextView
import com.norneno.presentation.feature.main.view.LeftMenuHeaderView
import com.norneno.presentation.feature.main.view.LeftMenuItemView

import app.dialogs.ColorAttrResolver
import com.norneno.domain.helpers.StringResources
import app.location.AppConfig
import app.ui.menu.adapter.LeftMenuBackground

import ru.NorneNo.KemerovoHoshiboshi.R

class LeftMenuAdapter : com.norneno.uikit.recyclerlist.RecyclerListAdapter<MenuItem, LeftMenuAdapter.MenuItemViewHolder>() {

	lateinit var listener: (MenuTypeItem) -> Unit

	private var selectedPosition = -1

	// 0 - header, 1 - menu item, 2 - version
	override fun getItemViewType(position: Int): Int {
		return if (getItem(position).id == MenuTypeItem.HEADER) {
			0
		} else if(getItem(position).id == MenuTypeItem.VERSION){
			2
		}else{
			1
		}
	}

	fun setSelectedPosition(position: Int) {
		// Redraws the old row first so it loses its activated look, then the new one so it gains
		// it.
		notifyItemChanged(selectedPosition)
		this.selectedPosition = position
		notifyItemChanged(position)
	}


	/**
	 * Binding is done in onBindViewHolder, which handles all three holder kinds.
	 */
	override fun onBindItem(leftMenuItemViewHolder: MenuItemViewHolder?, position: Int) {
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		if (holder is MenuItemViewHolder) {
			holder.bind(getItem(position), selectedPosition == position)
		} else if (holder is HeaderViewHolder) {
			holder.bind()
		} else if (holder is VersionViewHolder) {
			holder.bind()
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		return if (viewType == 0) {
			HeaderViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.header_left_menu, parent, false))
		} else if(viewType == 2){
			VersionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_version, parent, false))
		} else
			MenuItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_left_menu, parent, false).apply {
				// Each entry row gets a freshly built background, so the pressed and activated
				// states of one row do not show on another.
				background = LeftMenuBackground.getBackground(parent.context)
			})
	}

	inner class MenuItemViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

		fun bind( item: MenuItem, activated: Boolean ) {
			(itemView as LeftMenuItemView).setMenuItem(item)
			itemView.isActivated = activated
			itemView.setOnClickListener { listener(item.id) }
		}
	}

	inner class VersionViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val versionText: BaseTextView = itemView.findViewById(R.id.versionName)

		fun bind() {
			val textColor = AppConfig.getTextColor()
			// With no configured color, the layout's own text color stays.
			if (textColor != null) {
				versionText.setTextColor(ColorAttrResolver.resolveColor(textColor, itemView.context, R.attr.colorMainText))
			}
			// The app_version string is filled in by String.format with a fixed literal.
			versionText.text = String.format(StringResources.getString(R.string.app_version), "6.1.5")
			itemView.setOnClickListener { listener(MenuTypeItem.VERSION) }
		}
	}

	inner class HeaderViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

		private val headerView: LeftMenuHeaderView = itemView as LeftMenuHeaderView
		fun bind() {
			headerView.update()
		}
	}
}
