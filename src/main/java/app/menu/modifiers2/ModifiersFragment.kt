package app.menu.modifiers2

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.AnalyticsTracker
import app.location.AppConfig
import app.base.fragment.BaseFragment
import app.menu.modifiers.ModifiersAdapter
import app.client.ui.feature.modifiers.price.ModifierTotals
import app.dialogs.getModifierTitle
import app.dialogs.showDialog
import app.dialogs.showNotWorkDialog
import com.norneno.data.dto.foods.CategoryModifiers
import com.norneno.data.dto.foods.Food
import com.norneno.data.dto.foods.Modifier
import com.norneno.domain.di.component.AppComponent
import com.norneno.domain.helpers.ModifierValidator
import com.norneno.domain.helpers.OrderAvailability
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.feature.modifiers.view.listener.ModifierChangeListener
import com.norneno.presentation.utils.animation.BeginningAnimator
import kotlinx.android.synthetic.main.fragment_modifiers.*
import ru.NorneNo.KemerovoHoshiboshi.R

class ModifiersFragment : BaseFragment() {

    // food holds parcelable copy from last onViewCreated call
    private var food: Food? = null
    // adapter and modifiers references used throughout the fragment
    private var adapter: ModifiersAdapter? = null
    /**
     * This maps parameterId to cloned category modifiers. All selection changes land here, and the
     * food gets them only when the basket button confirms a valid selection.
     */
    private val modifiersByParameter: MutableMap<Int, List<CategoryModifiers>> = mutableMapOf()

    companion object ModifiersFactory {
        fun newInstance(food: Food): ModifiersFragment {
            val fragment = ModifiersFragment()
            val arguments = Bundle()

            // The key must match the one read in onViewCreated.
            arguments.putParcelable("EXTRA_FOOD", food)
            fragment.arguments = arguments

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_modifiers, container, false)

    override fun inject(appComponent: AppComponent) {
        appComponent.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the view is gone, so we should set all our references to null
        food = null
        adapter = null
        modifiersByParameter.clear()
        Handler().post {
            // due to async behaviour modifierRecycler may be disposed already
            modifierRecycler?.adapter = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // refresh the list together with its header
        updateAdapter(withHeaderUpdate = true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // food may be null due to incorrect startup, so make sure it isn't
        val localFood = arguments?.getParcelable<Food>("EXTRA_FOOD") ?: return
        // clear chosen modifiers for every parameter of the food
        localFood.parameters?.forEach { it.clearModifiers() }
        food = localFood
        // The quantity starts at one each time the screen opens. On confirm it is copied into
        // parameterCount.
        localFood.modifierCount = 1
        // update modifiers map
        modifiersByParameter.clear()
        // A parameter with no category modifiers gets an empty list, so later lookups by its id
        // still find an entry.
        localFood.parameters?.forEach {
            // work on copies, so the food itself is only changed once the selection is confirmed
            modifiersByParameter[it.parameterId] =
                it.categoryModifiers?.map { mod -> mod.clone() }?.toList() ?: emptyList()
        }
        // make sure validator is clear when we have just entered the fragment
        ModifierValidator.setErrorShown(false)
        setupViews()
        updateBasketButton()
    }

    private fun setupViews() {
        val localFood = food ?: return

        // set up toolbar
        toolbar.title = StringResources.getString(AppConfig.activityField.getModifierTitle())
        toolbar.setNavigationClickListener { Router.back() }

        // set up Recycler views
        // create an adapter for our main list
        adapter = ModifiersAdapter(localFood, ModifierClickHandler(), { updateBasketButton() }, { updateAdapter(withHeaderUpdate = false) })

        // update list content
        updateAdapter(withHeaderUpdate = false)

        // set up the recycler itself
        modifierRecycler.adapter = adapter
        // use a linear layout manager
        modifierRecycler.layoutManager = LinearLayoutManager(context)
        modifierRecycler.smoothScrollToPosition(0)
        modifierRecycler.itemAnimator = BeginningAnimator()

        // set success click handler
        // the modifier choices are validated before the food is added to the basket
        basketButton.setOnClickListener {
            // ordering has to be available at the moment
            if (!OrderAvailability.isOrderAvailable()) {
                // it is not, so let's show appropriate alert
                showNotWorkDialog()
            } else {
                // If the chosen parameter has no entry in the map, the click does nothing.
                val localModifiers = modifiersByParameter[localFood.chosenParameterId] ?: return@setOnClickListener
                // make sure the current modifiers selection for given food is valid
                val errorMessage = ModifierValidator.validateSelection(localModifiers)
                if (errorMessage == null) {
                    // all is OK so let's update food structure
                    localFood.chosenParameter.categoryModifiers = localModifiers
                    // this line is for modifiers count
                    localFood.parameterCount = localFood.modifierCount
                    // then we should add food to basket
                    basket.addFood(localFood, true)
                    // The screen closes only after a valid selection has been added to the basket.
                    Router.back()
                } else {
                    // the current selection is not valid
                    showDialog(errorMessage) { okButton() }
                }
            }
        }
    }

    // aux functions

    private fun updateBasketButton() {
        val localFood = food ?: return
        // If the chosen parameter has no entry, the totals are computed from an empty list and the
        // button still updates.
        val localModifiers = modifiersByParameter[localFood.chosenParameterId] ?: emptyList()
        basketButton.updateContent(StringResources.getString(R.string.modifier_add_item), ModifierTotals.calculate(localFood, localModifiers))
    }

    private fun updateAdapter(withHeaderUpdate: Boolean) {
        food?.let { localFood ->
            // show the modifiers of the currently chosen parameter
            val localModifiers = modifiersByParameter[localFood.chosenParameterId] ?: emptyList()
            // The adapter is null before setupViews and after onDestroyView, so the list update is
            // skipped then.
            adapter?.submitModifiers(localModifiers, withHeaderUpdate)
        }
    }

    // inner classes

    inner class ModifierClickHandler : ModifierChangeListener {
        override fun onModifierClick(modifier: Modifier, onDone: () -> Unit) {
            // nothing to deselect when the count is zero
            if (modifier.count != 0) {
                // Removal is tracked only when the modifier had a nonzero count. The button is
                // refreshed in every case.
                AnalyticsTracker.trackModifierRemoved()
                ModifierValidator.deselectModifier(modifier, onDone)
            }

            updateBasketButton()
        }

        override fun onCategoryModifierClick(categoryModifiers: CategoryModifiers, modifier: Modifier, onDone: () -> Unit) {
            // check for errors
            val errorMessage = ModifierValidator.selectModifier(categoryModifiers, modifier, onDone)
            // A null result means the validator accepted the selection. Only then is the addition
            // tracked, and the button is refreshed either way.
            if (errorMessage != null) {
                // display error message
                showDialog(errorMessage) { okButton() }
            } else {
                AnalyticsTracker.trackModifierAdded()
            }

            updateBasketButton()
        }
    }
}
