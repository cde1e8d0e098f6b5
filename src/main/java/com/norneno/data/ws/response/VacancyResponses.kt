package com.norneno.data.ws.response

import com.norneno.data.dto.vacancies.Vacancy

// The shop's vacancies (VacanciesRequest)
class VacanciesResponse : BaseResponse<List<Vacancy>>()

// One vacancy with all its fields (VacancyRequest)
class VacancyResponse : BaseResponse<Vacancy>()

// The application sent (NewCandidateRequest)
class NewCandidateResponse : BaseResponse<Any>() {
    val isError: Boolean get() = error != null
}
