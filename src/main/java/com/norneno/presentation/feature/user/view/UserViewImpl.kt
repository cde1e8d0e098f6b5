/*
 * Builds the profile screen around the inflated layout. onFinishInflate appends a pull-to-refresh
 * scroll area below the layout's own children. Callers register listeners through the setOn
 * methods and push data through showUser. The birthday field keeps the last value known to be
 * saved, so onBirthdayUpdated and onBirthdayUpdateFailed can accept or roll back the edit.
 */
package com.norneno.presentation.feature.user.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.location.LocationStore
import com.norneno.data.dto.User
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.navigation.ProductNavigator
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.toolbar.FSToolbar
import com.norneno.presentation.feature.auth.view.clickableRow
import com.norneno.presentation.feature.auth.view.textInput
import ru.NorneNo.KemerovoHoshiboshi.R

// The profile (the layout's toolbar, then its content): name, phone, bonuses, birthday, addresses and logout
class UserViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), IUserView {

    /**
     * Looked up on each access, so it is null until the layout holding userToolbar is inflated.
     */
    override val toolbar: FSToolbar? get() = findViewById(R.id.userToolbar)

    /**
     * The last birthday known to be saved. It is set by showUser and onBirthdayUpdated, and
     * restored by onBirthdayUpdateFailed.
     */
    private var birthday: String? = null
    private val swipe = SwipeRefreshLayout(context)
    private val nameInput = context.textInput(R.string.client_name)
    private val phoneView = TextView(context)
    private val birthdayInput = context.textInput(R.string.client_birthday, InputType.TYPE_CLASS_DATETIME)
    private val saveButton = button(R.string.client_save)
    private val bonusesRow = context.clickableRow { Router.navigate(ProductNavigator.bonuses()) }
    private val addressesRow = context.clickableRow { Router.navigate(ProductNavigator.userAddresses(false)) }.apply { text = StringResources.getString(R.string.client_addresses) }
    private val logoutButton = button(R.string.client_logout)

    init {
        orientation = VERTICAL
    }

    /**
     * Runs after the XML children are added, so the refresh area comes after the toolbar and fills
     * the remaining space.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        val content = LinearLayout(context).apply {
            orientation = VERTICAL
            // The list order is the on-screen order, top to bottom.
            listOf(nameInput, phoneView, bonusesRow, birthdayInput, saveButton, addressesRow, logoutButton).forEach(::addView)
        }
        swipe.addView(ScrollView(context).apply { addView(content) })
        addView(swipe, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun button(title: Int) = Button(context).apply { text = StringResources.getString(title) }

    override fun setOnBirthdayChanged(listener: (name: String, birthday: String?) -> Unit) {
        saveButton.setOnClickListener {
            // Both fields are trimmed, and a blank birthday is sent as null. For example, "  "
            // becomes null, while " Ann " becomes "Ann".
            listener(nameInput.text.toString().trim(), birthdayInput.text.toString().trim().takeIf { it.isNotEmpty() })
        }
    }

    override fun setOnRefresh(listener: () -> Unit) = swipe.setOnRefreshListener(listener)

    override fun setOnLogoutClick(listener: () -> Unit) = logoutButton.setOnClickListener { listener() }

    override fun showUser(user: User?) {
        // A null user clears every field.
        birthday = user?.dateOfBirth
        nameInput.setText(user?.name)
        phoneView.text = user?.phone
        birthdayInput.setText(birthday)
        // With a null user the template gets 0 bonuses. The currency symbol always comes from
        // LocationStore.
        bonusesRow.text = StringResources.getString(R.string.client_bonuses)
            .format(user?.bonuses ?: 0, LocationStore.getBonusCurrencySymbol())
    }

    override fun onBirthdayUpdated() {
        // Takes the trimmed input as saved, so a later failure rolls back to this value.
        birthday = birthdayInput.text.toString().trim()
    }

    // The refused birthday gives way to the saved one
    override fun onBirthdayUpdateFailed() {
        birthdayInput.setText(birthday)
    }

    /**
     * Loading is shown through the swipe spinner, so refresh and other loads share one indicator.
     */
    override fun showProgress() {
        swipe.isRefreshing = true
    }

    override fun hideProgress() {
        swipe.isRefreshing = false
    }
}
