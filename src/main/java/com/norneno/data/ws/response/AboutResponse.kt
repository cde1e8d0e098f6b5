package com.norneno.data.ws.response

import com.norneno.data.dto.about.About

// The about screen's data of the branch
class AboutResponse : BaseResponse<About>() {
    val about: About? get() = data
}
