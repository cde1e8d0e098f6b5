/*
 * Finds cities, countries and districts in loaded lists by a string key and turns each into a
 * LocationModel with its own icon. Cities and districts are keyed by their id as a string and
 * countries by zone, so a model's key can be passed straight back to the matching find method.
 */
package app.location.mapper

import com.norneno.data.dto.locations.City
import com.norneno.data.dto.locations.Country
import com.norneno.data.dto.locations.District
import com.norneno.data.dto.locations.LocationModel

import ru.NorneNo.KemerovoHoshiboshi.R

object LocationMapper {

	/**
	 * A null key, a null list or no match all give null; for a city with id 7 only the key "7"
	 * matches.
	 */
	fun findCity(id: String?, cities: List<City>?): City? {
		if (id == null || cities == null)
			return null
		return cities.firstOrNull { it.id.toString() == id}
	}

	fun findCountry(zone: String?, countries: List<Country>?): Country? {
		if (zone == null || countries == null)
			return null
		return countries.firstOrNull { it.zone == zone}
	}

	fun findDistrict(id: String?, districts: List<District>?): District? {
		if (id == null || districts == null)
			return null
		return districts.firstOrNull { it.id.toString() == id}
	}

	fun toLocationModel(city: City): LocationModel {
		return LocationModel(city.id.toString(), R.drawable.ic_city, city.name)
	}

	fun toLocationModel(country: Country): LocationModel {
		return LocationModel(country.zone, R.drawable.ic_country, country.name)
	}

	fun toLocationModel(district: District): LocationModel {
		return LocationModel(district.id.toString(), R.drawable.ic_mappin, district.name)
	}


}
