/*
 * Each method hands run the request, its own config and a way to pull the data out of the answer.
 * run builds a second request of the answer's type that copies the caller's progress view, error
 * handling, start and error callbacks. load reads the cache unless refresh; getVacancy never does.
 */
package com.norneno.domain.repository.vacancy

import com.norneno.data.dto.vacancies.Vacancy
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.Request
import com.norneno.domain.requests.VacanciesRequest
import com.norneno.domain.requests.VacancyRequest

// The vacancies from the server, handed to the screens' configs without the answers' envelope
class VacancyRepository(private val controller: NorneNoController) {

    // The list, from the cache unless refresh
    fun load(config: AsyncRequest<List<Vacancy>>, refresh: Boolean) =
        run(VacanciesRequest(), config, !refresh) { it.data.orEmpty() }

    /**
     * A single vacancy is always fetched from the server, though its answer is still kept in the
     * cache.
     */
    fun getVacancy(id: String, config: AsyncRequest<Vacancy>) = run(VacancyRequest(id), config, false) { it.data }

    fun cancelRequests() = controller.stop()

    /**
     * useCache is true for every answer, so even a refreshed list is stored for the next call.
     */
    private fun <R : BaseResponse<*>, T> run(request: Request<R>, config: AsyncRequest<T>, loadCache: Boolean, data: (R) -> T?) {
        val answer = AsyncRequest<R>().apply {
            useCache = true
            setProgressView(config.progressView)
            setIgnoreError(config.ignoreError)
            config.start?.let { onStart(it) }
            // An answer whose data is null reaches no success callback.
            onSuccess { response -> data(response)?.let { config.success?.invoke(it) } }
            config.error?.let { onError(it) }
        }
        controller.execute(request, answer, loadCache)
    }
}
