package com.norneno.data.dto.locations

// What the chosen location changed against the saved one
enum class LocationViewState {
    FIRST_START, CHANGED_COUNTY, CHANGED_CITY, CHANGED_DISTRICT, CHANGED_NOTHING
}
