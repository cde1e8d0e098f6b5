package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import app.address.list.AddressDetailsFragment
import app.address.list.AddressListFragment
import app.history.fragment.OrderDetailsFragment
import app.bonus.screen.BonusFragment
import auth.fragment.AuthCodeFragment
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.auth.AuthDto
import com.norneno.presentation.feature.auth.view.AuthState
import com.norneno.presentation.feature.auth.view.AuthType
import app.locations.ui.ChooseLocationFragment
import app.locations.ui.LocationListFragment
import app.pickup.PickupAddressesFragment
import app.webpayment.WebPaymentFragment
import com.norneno.data.dto.address.Address
import app.menu.modifiers2.ModifiersFragment
import com.norneno.data.dto.foods.Food
import app.vacancies.ui.NewCandidateFragment
import app.vacancies.ui.VacancyDetailsFragment
import com.norneno.data.dto.leftmenu.MenuTypeItem
import com.norneno.data.dto.locations.LocationModel
import com.norneno.data.dto.payment.D3S
import com.norneno.data.dto.payment.UrlBack

// The screens that are opened over the menu's screens
object ProductNavigator {

    // The location choice, back to the menu once a location is saved
    fun chooseLocationScreen(): Fragment = ChooseLocationFragment.newInstance(MenuTypeItem.MENU)

    // The client's addresses; select: a tapped one is returned under "result_address" (checkout)
    fun userAddresses(select: Boolean): Fragment = AddressListFragment.newInstance(select)

    // The address form: a new address when null
    fun addressDetails(address: Address?): Fragment = AddressDetailsFragment.newInstance(address)

    // The payment page of a web order's transaction; its result comes back under "RESULT_PAYMENT"
    fun webPayment(transactionId: String, urlBack: UrlBack): Fragment = WebPaymentFragment.newCardInstance(transactionId, urlBack)

    /**
     * This opens the payment page of d3s for a Google Pay payment, in the same WebPaymentFragment
     * as webPayment.
     */
    fun payment3ds(d3s: D3S): Fragment = WebPaymentFragment.newGooglePayInstance(d3s)

    // The city's pickup addresses: the tapped one is returned under "PickupAddress" (checkout)
    fun pickupAddresses(): Fragment = PickupAddressesFragment()

    // A list of locations: the chosen one's id is returned under key; updateDistrict: a district is saved, true returned
    fun selectLocation(title: String, list: ArrayList<LocationModel>, key: String, updateDistrict: Boolean): Fragment =
        LocationListFragment.newInstance(title, list, key, updateDistrict)

    // A food's product screen: its parameters and modifiers
    fun getProductScreen(food: Food?): Fragment = ModifiersFragment.newInstance(food!!)
    // An order of the history
    fun orderDetails(id: String): Fragment = OrderDetailsFragment.create(id)
    // The login's code screen: the sign-up fields the server asks for, or the code sent
    fun authCode(auth: AuthDto, fieldError: FieldError?, state: AuthState, type: AuthType): Fragment =
        AuthCodeFragment.newInstance(auth, fieldError, state, type)

    // The client's bonus history, from the profile
    fun bonuses(): Fragment = BonusFragment.newInstance()
    /**
     * The vacancy is looked up by its id; the application form is opened with screenFor.
     */
    fun vacancyDetails(id: String): Fragment = VacancyDetailsFragment.newInstance(id)

    // The application form for the vacancy
    fun screenFor(vacancyId: String): Fragment = NewCandidateFragment.newInstance(vacancyId)
}
