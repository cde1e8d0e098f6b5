/*
 * Tests DefaultNorneNoController on its own against the stub server, without an activity.
 * controller builds one with the application, an optional ResponseCache, an ErrorTracker on
 * preferences and an optional error handler. The first test shares one cache between two
 * controllers: the first call's answer arrives on the main thread and is kept, and after the
 * server stops, loadCache hands back that same object before the network error arrives. The second
 * test sends a method the server doesn't know, which reaches the handler as
 * DeprecatedApiException. The same controller then still loads the settings into SettingsProvider.
 */
package com.norneno.domain.controller

import android.os.Looper
import app.location.SettingsProvider
import com.norneno.data.ws.response.TranslateResponse
import com.norneno.domain.App
import com.norneno.domain.errors.ErrorTracker
import com.norneno.domain.errors.storage.PreferencesStorage
import com.norneno.domain.exception.DeprecatedApiException
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.Request
import com.norneno.domain.requests.SettingsRequest
import com.norneno.domain.requests.TranslationsRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.awaitMain
import stubs.server.startTestServer

@RunWith(RobolectricTestRunner::class)
class DefaultNorneNoControllerTest {

    private val server = startTestServer()

    @After
    fun stopServer() = server.stop()

    /**
     * The same cache passed to both controllers is how the second one finds the first one's
     * answer.
     */
    private fun controller(cache: ResponseCache?, errorHandler: ((Exception) -> Unit)? = null) =
        DefaultNorneNoController(App.instance, cache, ErrorTracker(PreferencesStorage(App.instance)), errorHandler, null)

    @Test
    fun answerComesBackOnTheMainThreadThenFromTheCache() {
        val cache = ResponseCache()
        val answers = mutableListOf<Pair<TranslateResponse, Thread>>()
        controller(cache).execute(TranslationsRequest(), AsyncRequest<TranslateResponse>().apply {
            // useCache on the first call is what lets the later call find the answer in the cache.
            useCache = true
            onSuccess { answers += it to Thread.currentThread() }
        })
        awaitMain { answers.isNotEmpty() }
        assertEquals("%d mins.", answers[0].first.data!!["plurals_minutes_other"])
        // The callback ran on the main looper's thread and not on a worker thread.
        assertSame(Looper.getMainLooper().thread, answers[0].second)

        // With the server stopped, the second call can only fail on the network.
        server.stop()
        val cached = mutableListOf<TranslateResponse>()
        val errors = mutableListOf<Exception>()
        controller(cache).execute(TranslationsRequest(), AsyncRequest<TranslateResponse>().apply {
            onSuccess { cached += it }
            onError { errors += it }
        }, loadCache = true)
        awaitMain { errors.isNotEmpty() }
        // assertSame: the cached answer is the same object the first call delivered, not a copy.
        assertSame(answers[0].first, cached.single())
        assertTrue(errors.single() is NoInternetException)
    }

    @Test
    fun serverErrorGoesToTheErrorHandlerAndSettingsAreKept() {
        val handled = mutableListOf<Exception>()
        val controller = controller(null) { handled += it }
        // An anonymous request with a method name the stub server doesn't know.
        controller.execute(object : Request<TranslateResponse>("no_such_method", TranslateResponse::class.java) {}, AsyncRequest())
        awaitMain { handled.isNotEmpty() }
        assertTrue(handled.single() is DeprecatedApiException)

        controller.execute(SettingsRequest(), AsyncRequest())
        awaitMain { SettingsProvider.getRegionalSettings() != null }
        assertEquals(true, SettingsProvider.getRegionalSettings()!!.info.options.phoneMask)
    }
}
