package com.norneno.data.dto.about

// The shop's own words about itself (AboutCommand)
class About(val text: String? = null)
