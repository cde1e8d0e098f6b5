package com.norneno.data.dto.locations

import androidx.annotation.DrawableRes

// A row of a location list: a country, city or district
class LocationModel(val modelId: String?, @DrawableRes val iconResId: Int, val name: String?)
