/*
 * Keeps the user's chosen country, city and district in preferences and caches each one in memory.
 * The whole country is saved serialized, but city and district are saved only as ids, which are
 * resolved through the cached country's city list and that city's districts. Most getters walk
 * this chain for currency, formats, phone rules, branch and time zone, and fall back to an empty
 * string, zero, null or a resource value when a link is missing. Because each level is looked up
 * through its parent, the country must be set before the city and the city before the district. A
 * stored zone and chain id, when present, win over the location's own.
 */
package app.location

import com.norneno.data.dto.PickupAddress
import com.norneno.data.dto.delivery.DeliveryInfo
import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.domain.helpers.StringResources
import ru.NorneNo.KemerovoHoshiboshi.R
import java.util.TimeZone

/**
 * LOCATION PREF STORE - COUNTRY/CITY/DISTRICT SELECTION STORAGE
 * 
 * Persistent storage for the selected location hierarchy (country→city→district).
 * Also provides chain/branch IDs, currency and date formats, phone masks and the time zone
 * of the selected location.
 */
object LocationStore : PrefsStore() {

    override fun getPrefName(): String = "location_pref"

    /**
     * In-memory caches. A null value means nothing is loaded yet or nothing matched, so the
     * getters try to read preferences again on their next call.
     */
    private var country: Country? = null
    private var city: City? = null
    private var district: District? = null

    fun getBonusCurrencySymbol(): String {
        return getCountry()?.bonusCurrency?.symbol ?: ""
    }

    fun getCurrencyCode(): String {
        return getCountry()?.currency?.code ?: ""
    }

    fun getCurrencySymbol(): String {
        return findCurrencySymbol()
    }

    private fun findCurrencySymbol(): String {
        return getCountry()?.currency?.currencyText?.symbol ?: ""
    }

    fun getRound(): Int {
        return getCityRound()
    }

    fun getBranchId(): Int {
        return getCity()?.getBranchId() ?: 0
    }

    /**
     * Without useDefault, the order is: a stored chain_id if it is above zero, then the city's
     * chain id, then the resource. For example, a stored 0 falls through to the city.
     */
    fun getChainId(useDefault: Boolean = false): Int {
        return if (useDefault) {
            StringResources.getInt(R.integer.point_chain_id)
        } else {
            getInt("chain_id", 0).takeIf { it > 0 } ?: getCity()?.getChainId() ?: StringResources.getInt(R.integer.point_chain_id)
        }
    }

    fun getCity(): City? {
        if (city != null) {
            return city
        }

        // The city id is stored as text and compared with getId().toString(). An id that matches
        // no city in the cached country's list leaves the city null.
        val selectedCityId = getString("KEY_2", null)
        if (selectedCityId != null) {
            city = getCountry()?.getCityList()?.find { it.getId().toString() == selectedCityId }
        }

        return city
    }

    fun getCityId(): Int {
        return getCity()?.getId() ?: 0
    }

    fun getCostFormat(): String {
        return getCountry()?.format?.cost ?: ""
    }

    fun getCountry(): Country? {
        if (country == null) {
            // The country is read back by deserializing the object that setCountry saved under
            // this key.
            country = getValue<Country>("KEY_1", Country::class.java)
        }
        return country
    }

    fun getCityRound(): Int {
        return getCity()?.getCityCurrency()?.getRound() ?: 0
    }

    fun getDateFormat(): String {
        // When the country or its format is missing, this default has both a time part and a date
        // part. getTimeFormat strips the time part from it.
        return getCountry()?.getFormat()?.getDate() ?: "HH:mm dd/MM/yyyy"
    }

    fun getDeliveryInfo(): DeliveryInfo? {
        return getDistrict()?.getDeliveryInfo()
    }

    fun getDistrict(): District? {
        if (district != null) {
            return district
        }

        // The district is looked up only among the current city's districts, so it stays null
        // while no city resolves.
        val selectedDistrictId = getString("KEY_3", null)
        if (selectedDistrictId != null) {
            district = getCity()?.getDistricts()?.find { it.getId().toString() == selectedDistrictId }
        }

        return district
    }

    fun getDistrictId(): Int {
        return getDistrict()?.getId() ?: 0
    }

    private fun isPhoneMaskEnabled(): Boolean {
        return SettingsProvider.getRegionalSettings()?.getInfo()?.getOptions()?.getPhoneMask() ?: false
    }

    /**
     * When force is true, the regional phone-mask option is ignored and the country's mask is
     * returned whenever one exists.
     */
    fun getPhoneMask(force: Boolean = false): String? {
        val enablePhoneMask = isPhoneMaskEnabled()
        return if (!enablePhoneMask && !force) {
            null
        } else {
            getCountry()?.getPhoneRule()?.getMask()
        }
    }

    fun getPhoneRegex(force: Boolean = false): String? {
        val enablePhoneMask = isPhoneMaskEnabled()
        return if (!enablePhoneMask && !force) {
            null
        } else {
            getCountry()?.getPhoneRule()?.getRegularExpression()
        }
    }

    fun getPickupAddresses(): List<PickupAddress>? {
        return getCity()?.getPickupAddresses()
    }

    // The zone the app works in (the developer settings show and change it)
    fun getPointZoneName(): String {
        return getZone()
    }

    fun getTimeZone(): TimeZone {
        // When the city has no zone name, the device's default zone id is used, so this never
        // returns null.
        var timeZoneName = getCity()?.getTimeZone()
        if (timeZoneName == null) {
            timeZoneName = TimeZone.getDefault().id
        }

        return TimeZone.getTimeZone(timeZoneName)
    }

    fun getTimeFormat(): String {
        // Worked example: "HH:mm dd/MM/yyyy" becomes " dd/MM/yyyy" after the first replace, and
        // trim turns it into "dd/MM/yyyy". The second replace removes every letter "a".
        var format = getDateFormat()
        format = format.replace("HH:mm", "")
        format = format.replace("a", "")
        format = format.trim()
        return format
    }

    fun getBaseUrl(): String {
        // The test server URL is used only when the test-server flag is on and the URL is not
        // null. Otherwise the URL is built from the zone.
        SettingsProvider.testServerUrl?.takeIf { SettingsProvider.isTestServer }?.let { return it }
        return String.format("https://%1\$s.shop-platform.example/api/main/v22/", getZone())
    }

    fun getZone(): String {
        // Order: a stored zone override first, then the country's zone, then the resource default.
        return getString("zone", null) ?: getCountry()?.zone ?: StringResources.getString(R.string.point_zone)
    }

    fun isConfigured(): Boolean {
        // The chain, branch and district ids must all be above zero. A stored chain id or the
        // resource default can satisfy the chain check on its own.
        return getChainId() > 0 && getBranchId() > 0 && getDistrictId() > 0 && getDistrict() != null
    }

    fun setBranchId(branchId: Int) {}

    // The developer settings' zone and chain: they win over the chosen location's
    fun setZone(zone: String) = saveValue("zone", zone)

    fun setChainId(chainId: Int) = saveValue("chain_id", chainId)

    fun setCity(city: City?) {
        this.city = city
        // For a null city, calling toString on the null id saves the text "null". That text
        // matches no id, so getCity then returns null.
        saveValue("KEY_2", city?.getId().toString())
    }

    fun setCountry(country: Country?) {
        this.country = country
        // The whole country object is serialized, because the city and district lookups depend on
        // its nested lists.
        saveValue("KEY_1", serialize(country))
    }

    fun setDistrict(district: District?) {
        this.district = district
        saveValue("KEY_3", district?.getId().toString())
    }

    fun setTimeFormat(format: String) {}

    override fun clear() {
        val zone = getPointZoneName()
        val chainId = getChainId()

        // super.clear wipes the stored preferences. The setters that follow also reset the
        // in-memory caches, which clearing preferences does not touch.
        super.clear()
        setCountry(null)
        setCity(null)
        setDistrict(null)
    }
}
