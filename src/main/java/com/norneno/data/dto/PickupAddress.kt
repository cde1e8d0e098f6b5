package com.norneno.data.dto

// A place where orders are picked up (a city's list); its fields come with the screens that show it
class PickupAddress
