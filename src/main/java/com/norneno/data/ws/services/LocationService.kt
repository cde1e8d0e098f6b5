package com.norneno.data.ws.services

// The location screens' service, handed to them by AppComponent
class LocationService
