/*
 * Holds the menu screen's lists and hands their data to adapters that the host supplies through
 * setMenuAdapter, setOffersAdapter and setupFoodList. The categories kept here serve two purposes:
 * isContentEmpty reads them, and choosing a label filters them into the food panel. A label tap
 * from the LabelAdapter goes to showLabel, which swaps the pull-to-refresh list for the panel;
 * setPanelExpanded(false) swaps back and clears the label. updateBasket redraws the basket bar and
 * both food lists, because their rows read counts from the basket.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialogs.getMainTitle
import app.dialogs.hide
import app.dialogs.isVisible
import app.dialogs.setVisible
import app.dialogs.show
import app.dialogs.toCostText
import app.feature.adapter.SpecialOffersAdapter
import app.location.SettingsProvider
import app.ui.menu.adapter.FoodCategoryAdapter
import app.ui.menu.adapter.FoodListAdapter
import app.ui.menu.adapter.LabelAdapter
import com.norneno.data.dto.foods.CategoryFood
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Label
import com.norneno.domain.Basket
import com.norneno.domain.helpers.StringResources
import com.norneno.domain.repository.favorites.FavoriteRepository
import com.norneno.presentation.base.view.toolbar.FSToolbar
import kotlinx.android.synthetic.main.fragment_menu.view.*
import ru.NorneNo.KemerovoHoshiboshi.R

/**
 * The menu screen: toolbar, head, the informing special offers, the labels, the expandable categories
 * (pulled to refresh), the panel of a chosen label's foods over them, and the basket's bar.
 */
class MenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val toolbar: FSToolbar get() = menuToolbar

    private val labelAdapter = LabelAdapter { showLabel(it) }
    private var menuAdapter: FoodCategoryAdapter? = null
    private var foodAdapter: FoodListAdapter? = null
    /**
     * Replaced both by setupFoodList and by showCategories; showLabel filters whatever is here at
     * tap time.
     */
    private var categories: List<CategoryFood> = emptyList()

    override fun onFinishInflate() {
        super.onFinishInflate()
        menuToolbar.title = StringResources.getString(SettingsProvider.activityField.getMainTitle())
        menuLabels.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        menuLabels.adapter = labelAdapter
        menuOffers.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        menuCategories.layoutManager = LinearLayoutManager(context)
        menuLabelFoods.layoutManager = LinearLayoutManager(context)
        menuHeader.update()
    }

    /**
     * Detaches the three data lists; the labels keep their adapter.
     */
    fun clear() {
        menuCategories.adapter = null
        menuOffers.adapter = null
        menuLabelFoods.adapter = null
    }

    fun setRefresh(refreshing: Boolean) {
        menuRefresh.isRefreshing = refreshing
    }

    fun showLoading() = setRefresh(true)

    fun hideLoading() = setRefresh(false)

    fun getHeaderView() = HeaderMenuView(context).apply { update() }

    fun setOnHeaderClickListener(listener: () -> Unit) = menuHeader.setOnClickListener { listener() }

    fun setOnBasketClickListener(listener: () -> Unit) = menuBasket.setOnClickListener { listener() }

    fun setOnRefreshListener(listener: () -> Unit) = menuRefresh.setOnRefreshListener { listener() }

    fun setMenuAdapter(adapter: FoodCategoryAdapter) {
        menuAdapter = adapter
        menuCategories.adapter = adapter
    }

    fun setOffersAdapter(adapter: SpecialOffersAdapter) {
        menuOffers.adapter = adapter
    }

    /**
     * Hidden when there is no adapter or the adapter is empty, so call it again after the offers
     * change.
     */
    fun updateOffers() = menuOffers.setVisible((menuOffers.adapter?.itemCount ?: 0) > 0)

    fun setupFoodList(listener: FoodItemView.Listener, categories: List<CategoryFood>, favoriteRepository: FavoriteRepository, basket: Basket) {
        this.categories = categories
        // The panel's list starts empty and is filled only when a label is chosen.
        foodAdapter = FoodListAdapter(listener, emptyList(), favoriteRepository, basket)
        menuLabelFoods.adapter = foodAdapter
    }

    fun showCategories(categories: List<CategoryFood>) {
        this.categories = categories
        menuAdapter?.setGroups(categories)
    }

    /**
     * Collapsing runs before the new groups are set.
     */
    fun updateCategories(categories: List<CategoryFood>, collapse: Boolean) {
        if (collapse) collapseAll()
        showCategories(categories)
    }

    fun collapseAll() {
        menuAdapter?.collapseAll()
    }

    fun setLabels(labels: List<Label>) {
        labelAdapter.setLabels(labels)
        menuLabels.setVisible(labels.isNotEmpty())
    }

    fun isPanelExpanded() = menuLabelFoods.isVisible()

    fun setPanelExpanded(expanded: Boolean) {
        menuLabelFoods.setVisible(expanded)
        menuRefresh.setVisible(!expanded)
        // Clearing the selection whenever the panel closes keeps the label row in step with the
        // panel.
        if (!expanded) labelAdapter.clearSelection()
    }

    private fun showLabel(label: Label?) {
        // Gathers the foods of every category at every depth, keeps one per id and keeps those
        // that carry the label: a food with labels [5] that sits in two categories shows once for
        // label 5. For null the list is left as it was and only the panel closes.
        if (label != null) foodAdapter?.setItems(categories.flatMap { foodsOf(it) }.distinctBy { it.id }.filter { label.id in it.labels.orEmpty() })
        setPanelExpanded(label != null)
    }

    /**
     * Recurses through subCategories, so foods nested at any depth are included.
     */
    private fun foodsOf(category: CategoryFood): List<Food> = category.foods.orEmpty() + category.subCategories.orEmpty().flatMap { foodsOf(it) }

    fun updateBasket(basket: Basket) {
        menuBasket.setVisible(!basket.isEmpty())
        menuBasket.text = StringResources.getString(R.string.menu_basket).format(basket.getCount(), basket.getTotal().toCostText())
        menuAdapter?.notifyDataSetChanged()
        foodAdapter?.notifyDataSetChanged()
    }

    fun updateFood(food: Food?) {
        // A null food is ignored.
        food?.let { menuAdapter?.refreshFoodItem(it) }
    }

    fun isContentEmpty() = categories.isEmpty()

    fun showNoInternet() {
        menuEmpty.text = StringResources.getString(R.string.error_connection)
        menuEmpty.show()
    }

    fun onBranchDataLoaded() {
        menuEmpty.hide()
        menuHeader.update()
    }
}
