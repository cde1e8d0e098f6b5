/*
 * Builds the order form once in onFinishInflate, using the shared basket, the regional settings'
 * fields and the signed-in client. Three pieces of state, the basket's pickup flag, pickupAddress
 * and preOrderTime, drive refresh, which shows or hides the address fields and rewrites the rows
 * for address, district and time. send checks only the fields that are shown, puts the order into
 * a JsonObject and passes it to the OrderListener by the chosen payment. The host hands back what
 * the user picked through setUserAddress, setPickupAddress and refreshDelivery.
 */
package com.norneno.presentation.feature.personalinfo.view

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import app.dialogs.hide
import app.dialogs.resString
import app.dialogs.setVisible
import app.dialogs.show
import app.dialogs.showDialog
import app.dialogs.toCostText
import app.location.LocationStore
import app.location.SessionHolder
import app.location.SettingsProvider
import app.preorder.PreOrderPicker
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.norneno.data.dto.PersonalFields
import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.User
import com.norneno.data.dto.address.Address
import com.norneno.data.dto.personal.PersonalInfoModel
import com.norneno.data.dto.payment.UrlBack
import com.norneno.data.dto.settings.isEnable
import com.norneno.domain.App
import com.norneno.domain.helpers.FormValidator
import com.norneno.domain.helpers.OrderAvailability
import com.norneno.domain.helpers.PersonalInfoMapper
import com.norneno.presentation.base.navigation.Router
import com.norneno.presentation.base.view.FieldValue
import com.norneno.presentation.base.view.LoadingView
import com.norneno.presentation.base.view.titlelist.FormField
import kotlinx.android.synthetic.main.personal_info_activity.view.*
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.Calendar

// The basket's screen: its foods, delivery or pickup and the address, the district, the pre-order time, the settings'
// fields (the address ones for a delivery), an offer's free items, the payment; Send checks the fields and hands the order on
class ProcessOrderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), LoadingView {

    /**
     * send calls exactly one of these per tap, after the fields pass the checks.
     */
    interface OrderListener {
        fun onPayByUrl(order: JsonObject, urlBack: UrlBack)
        fun onSendOrder(order: JsonObject)
        fun onGooglePay(order: JsonObject, merchantId: String, gateway: String)
    }

    /**
     * This basket is shared with the rest of the app, and setPickup writes its pickup flag.
     */
    private val basket = App.instance.appComponent().basket
    private val validator = FormValidator()
    private val picker = PreOrderPicker()
    /**
     * Every key put here is the PersonalInfoModel built in onFinishInflate, which is why
     * shownInputs can cast its keys.
     */
    private val inputs = mutableMapOf<FormField, FieldValue>()
    /**
     * Read once when the view is built; null hides the Google Pay choice.
     */
    private val googlePay = SettingsProvider.getRegionalSettings()?.googlePay
    private var listener: OrderListener? = null
    /**
     * Does nothing until the host sets it.
     */
    private var selectUserAddress: () -> Unit = {}
    private var selectPickupAddress: () -> Unit = {}
    private var pickupAddress: PickupAddress? = null
    /**
     * Null means as soon as possible, which is what refresh shows then.
     */
    private var preOrderTime: Calendar? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        processOrderToolbar.setNavigationClickListener { Router.exit() }
        // The basket text is written once here and is not rebuilt later.
        processOrderBasket.text = basket.getItems().joinToString("\n") { "${it.food.name}, ${it.parameter.name} × ${it.count} — ${it.cost.toCostText()}" }
        // Settings entries the mapper cannot turn into a model are dropped; each field's tag lets
        // refresh find the address fields.
        SettingsProvider.getRegionalSettings()?.fields.orEmpty().mapNotNull { PersonalInfoMapper.toPersonalInfoModel(it) }.forEach { model ->
            val input = EditText(context).apply {
                hint = model.hint
                inputType = validator.getInputType(model)
                tag = model.personalFields
            }
            processOrderFields.addView(input)
            inputs[model] = object : FieldValue {
                override val textValue get() = input.text.toString()
                override fun setText(text: String) = input.setText(text)
            }
        }
        // Without a signed-in client, an empty User is used to fill the fields.
        validator.fillValuesFromUser(inputs, SessionHolder.getClient() ?: User())
        (basket.getSpecialOffers(true) + basket.getSpecialOffers(false)).firstOrNull { !it.freeItems.isNullOrEmpty() }?.let {
            // Only the first offer with free items is used, checking getSpecialOffers(true) before
            // getSpecialOffers(false); the filter above makes freeItems non-null.
            processOrderFreeItems.maxItems = it.maxFreeItems
            processOrderFreeItems.setItems(it.freeItems!!)
            processOrderFreeItems.show()
        }
        processOrderGooglePay.setVisible(googlePay != null)
        picker.onDateSelected = { preOrderTime = it; refresh() }
        picker.onEmpty = { preOrderTime = null; refresh() }
        picker.onTimeError = { context.showDialog(it) { okButton() } }
        // The time row appears only when the pre-order settings are enabled.
        processOrderTime.setVisible(OrderAvailability.getPreOrderSettings().isEnable())
        processOrderTime.setOnClickListener {
            // The pickup flag can change between opens, so it is passed to the picker each time.
            picker.isPickup = basket.isPickup()
            picker.show(context, preOrderTime)
        }
        processOrderAddress.setOnClickListener { if (basket.isPickup()) selectPickupAddress() else selectUserAddress() }
        // The radio is checked before the listener is attached, so this first check does not run
        // setPickup.
        processOrderType.check(if (basket.isPickup()) R.id.processOrderPickup else R.id.processOrderDelivery)
        processOrderType.setOnCheckedChangeListener { _, id -> setPickup(id == R.id.processOrderPickup) }
        processOrderSend.setOnClickListener { send() }
        refreshDelivery()
        refresh()
    }

    // The shop refuses the way (OrderAvailability's dialog): the other one stays
    private fun setPickup(pickup: Boolean) {
        // The flag is written before the check because checkBasket reads it from the basket.
        basket.pickup = pickup
        if (!OrderAvailability.checkBasket(context, basket)) {
            basket.pickup = !pickup
            // Checking the other radio fires the listener again, so setPickup runs once more, for
            // the way that was restored.
            processOrderType.check(if (pickup) R.id.processOrderDelivery else R.id.processOrderPickup)
            return
        }
        // The first time pickup is chosen, the first of the store's pickup addresses is taken.
        if (pickup && pickupAddress == null) setPickupAddresses(LocationStore.getPickupAddresses().orEmpty())
        refresh()
    }

    private fun refresh() {
        val pickup = basket.isPickup()
        // In pickup, the fields tagged ADDRESS are hidden; every other field stays visible.
        for (i in 0 until processOrderFields.childCount) processOrderFields.getChildAt(i).run { setVisible(!pickup || tag != PersonalFields.ADDRESS) }
        processOrderAddress.text = if (pickup) R.string.order_pickup_address.resString().format(pickupAddress?.name.orEmpty()) else R.string.order_choose_address.resString()
        // For delivery, the address row is shown only with a session.
        processOrderAddress.setVisible(pickup || SessionHolder.getSession() != null)
        processOrderDistrict.setVisible(!pickup)
        processOrderTime.text = R.string.order_time.resString().format(preOrderTime?.let(picker::formatCalendar) ?: R.string.order_time_asap.resString())
    }

    /**
     * Uses the same rule as refresh, so the checks and the JSON cover exactly the fields on
     * screen.
     */
    private fun shownInputs() = inputs.filterKeys { (it as PersonalInfoModel).personalFields != PersonalFields.ADDRESS || !basket.isPickup() }

    private fun send() {
        val shown = shownInputs()
        // Only the first error is shown, and nothing is sent.
        val error = validator.findFirstError(shown, LocationStore.getPhoneRegex())
        if (error != null) return context.showDialog(error) { okButton() }
        val gson = Gson()
        val order = JsonObject().apply {
            addProperty("pickup", basket.isPickup())
            // With no pickup address chosen, Gson stores JSON null for the id.
            if (basket.isPickup()) addProperty("pickup_address_id", pickupAddress?.id)
            // Milliseconds since the epoch, from the chosen Calendar.
            preOrderTime?.let { addProperty("pre_order_time", it.timeInMillis) }
            // Each key is the lowercased name of the field's modelName, so PHONE becomes "phone";
            // each value is trimmed.
            add("fields", JsonObject().apply { shown.forEach { (field, value) -> addProperty(field.modelName.name.lowercase(), value.textValue.trim()) } })
            // One entry per basket line: the food id, the parameter id, the count, and each
            // modifier's id and count.
            add("foods", gson.toJsonTree(basket.getItems().map { line ->
                mapOf("id" to line.food.id, "parameter_id" to line.parameter.parameterId, "count" to line.count,
                    "modifiers" to line.modifiers.map { mapOf("id" to it.id, "count" to it.count) })
            }))
            add("free_items", gson.toJsonTree(processOrderFreeItems.selectedItems.map { mapOf("id" to it.id, "parameter_id" to it.chosenParameter.id, "count" to it.count) }))
            // The sum is the basket total, not the price passed to setOrderPrice.
            addProperty("sum", basket.getTotal())
        }
        // Card adds url_back to the order before handing it on. Google Pay passes merchant_id and
        // gateway from the settings, or empty strings if they are missing. Any other id, cash or
        // none checked, sends the order as it is.
        when (processOrderPayment.checkedRadioButtonId) {
            R.id.processOrderCard -> urlBack().let {
                order.add("url_back", gson.toJsonTree(it))
                listener?.onPayByUrl(order, it)
            }
            R.id.processOrderGooglePay -> listener?.onGooglePay(order, googlePay?.get("merchant_id").orEmpty(), googlePay?.get("gateway").orEmpty())
            else -> listener?.onSendOrder(order)
        }
    }

    fun setOrderPrice(price: Double) {
        processOrderSend.text = R.string.order_send.resString().format(price.toCostText())
    }

    fun setListener(listener: OrderListener) = run { this.listener = listener }

    fun setSelectUserAddressListener(listener: () -> Unit) = run { selectUserAddress = listener }

    fun setSelectPickupAddressListener(listener: () -> Unit) = run { selectPickupAddress = listener }

    fun setSelectLocationListener(listener: () -> Unit) = processOrderDistrict.setOnClickListener { listener() }

    // A saved address fills the address fields
    fun setUserAddress(address: Address) = inputs.forEach { (field, value) -> address.fields[field.modelName.name.lowercase()]?.let(value::setText) }

    fun refreshDelivery() {
        processOrderDistrict.text = "${R.string.personal_info_district.resString()} ${LocationStore.getDistrict()?.name.orEmpty()}"
    }

    /**
     * Only the first address is used; an empty list leaves the current one in place.
     */
    fun setPickupAddresses(addresses: List<PickupAddress>) = addresses.firstOrNull()?.let(::setPickupAddress)

    fun setPickupAddress(address: PickupAddress) {
        pickupAddress = address
        // The picker gets the same address that the order will carry.
        picker.pickupAddress = address
        refresh()
    }

    // The online payment failed: the order is offered for payment on delivery
    fun resetPayment() = processOrderPayment.check(R.id.processOrderCash)

    override fun showProgress() {
        processOrderProgress.show()
        // Send stays disabled while the progress is shown, so an order cannot be sent twice at
        // once.
        processOrderSend.isEnabled = false
    }

    override fun hideProgress() {
        processOrderProgress.hide()
        processOrderSend.isEnabled = true
    }

    /**
     * urlBack appends the two paths to the base URL: a base B gives B + "payment/success" and B +
     * "payment/fail".
     */
    companion object {
        // The addresses the payment page returns to
        fun urlBack() = LocationStore.getBaseUrl().let { UrlBack(it + "payment/success", it + "payment/fail") }
    }
}
