package com.norneno.domain.commands

import com.norneno.data.ws.response.AboutResponse
import com.norneno.domain.requests.Request

// The about screen's data of the chosen branch
class AboutCommand : Request<AboutResponse>("about", AboutResponse::class.java)
