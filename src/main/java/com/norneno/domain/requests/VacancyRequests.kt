/*
 * Three vacancy calls: the list, one vacancy by id, and a candidate's application. Each builds its
 * params as a JsonObject. The application reads the photo file whole and sends it as one Base64
 * string with no line breaks, beside the form's text fields and four messenger flags.
 */
package com.norneno.domain.requests

import android.util.Base64
import com.google.gson.JsonObject
import com.norneno.data.ws.response.NewCandidateResponse
import com.norneno.data.ws.response.VacanciesResponse
import com.norneno.data.ws.response.VacancyResponse
import java.io.File

// The shop's vacancies
class VacanciesRequest : Request<VacanciesResponse>("vacancies", VacanciesResponse::class.java)

// One vacancy with all its fields
class VacancyRequest(private val id: String) : Request<VacancyResponse>("vacancy", VacancyResponse::class.java) {

    override fun params() = JsonObject().apply { addProperty("vacancy_id", id) }
}

// An application for the vacancy `id`, with the candidate's photo (sent as Base64)
class NewCandidateRequest(
    private val id: String,
    private val image: File,
    private val name: String,
    private val phone: String,
    private val birthday: String,
    private val gender: String,
    private val education: String,
    private val email: String,
    private val message: String,
    private val telegram: Boolean,
    private val whatsapp: Boolean,
    private val viber: Boolean,
    private val fb: Boolean
) : Request<NewCandidateResponse>("new_candidate", NewCandidateResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("vacancy_id", id)
        // The file is read each time params() runs, and Request.cacheKey calls params() too; a
        // missing or unreadable file throws at that point.
        addProperty("image", Base64.encodeToString(image.readBytes(), Base64.NO_WRAP))
        addProperty("name", name)
        addProperty("phone", phone)
        addProperty("birthday", birthday)
        addProperty("gender", gender)
        addProperty("education", education)
        addProperty("email", email)
        addProperty("message", message)
        // The four flags go as JSON booleans, not as strings.
        addProperty("telegram", telegram)
        addProperty("whatsapp", whatsapp)
        addProperty("viber", viber)
        addProperty("fb", fb)
    }
}
