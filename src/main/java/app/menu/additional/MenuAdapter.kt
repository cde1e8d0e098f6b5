package app.menu.additional

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norneno.domain.helpers.StringResources
import app.dialogs.hide
import app.dialogs.setTextAppearanceCompat
import app.dialogs.setVisible
import app.dialogs.show
import app.location.AppConfig
import com.norneno.data.dto.leftmenu.MenuItem
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.presentation.base.view.WebImageView
import com.norneno.presentation.base.view.base.BaseImageView
import com.norneno.presentation.base.view.base.BaseTextView
import ru.NorneNo.KemerovoHoshiboshi.R

class MenuAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<MenuItem>()

    var clickListener: ((MenuTypeItem) -> Unit)? = null

    fun setItems(items: List<MenuItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = when (items[position].type) {
        MenuTypeItem.HEADER -> 0
        MenuTypeItem.VERSION -> 1
        else -> 2
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind()
            is MenuItemViewHolder -> holder.bind(items[position])
            is VersionViewHolder -> holder.bind()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
         return when(viewType) {
            0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_additional_header, parent, false)
                HeaderViewHolder(view)
            }
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_version, parent, false)
                VersionViewHolder(view)
            }
             else -> {
                 val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_additional_menu, parent, false)
                 MenuItemViewHolder(view)
             }
        }
    }

    inner class HeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val container = itemView.findViewById<View>(R.id.additionalLogoContainer)
        private val logo = itemView.findViewById<WebImageView>(R.id.additionalLogo)

        fun bind() {
            AppConfig.themeSettings()?.logoImage.let {
                if (it.isNullOrEmpty()) {
                    container.hide()
                } else {
                    container.show()
                    logo.setSize(200, 75)
                    logo.load(it, false, scaleType = ImageView.ScaleType.CENTER_CROP)
                }
            }
        }
    }

    inner class MenuItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val titleView = itemView.findViewById<TextView>(R.id.additionalMenuTitle)
        private val iconView = itemView.findViewById<BaseImageView>(R.id.additionalMenuIcon)
        private val arrowView = itemView.findViewById<View>(R.id.additionalMenuArrow)

        private var item: MenuItem? = null

        init {
            itemView.setOnClickListener {
                item?.let { clickListener?.invoke(it.type) }
            }
        }

        fun bind(menuItem: MenuItem) {

            item = menuItem

            titleView.text = menuItem.title
            iconView.setImageResource(menuItem.iconResId)
            arrowView.setVisible(menuItem.type != MenuTypeItem.PHONE)

           if (menuItem.bold) {
               titleView.setTextAppearanceCompat(R.style.LeftMenuTextBold)
           } else if (!menuItem.bold) {
               titleView.setTextAppearanceCompat(R.style.LeftMenuText)
           }
        }
    }

    inner class VersionViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        private val versionView = itemView.findViewById<BaseTextView>(R.id.versionName)

        fun bind() {
            versionView.text = String.format(
                StringResources.getString(R.string.app_version),
                "6.1.5")
        }


    }

}
