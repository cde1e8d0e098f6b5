/*
 * Every request follows one path: the start and progress callbacks, an optional cached answer, a
 * load on the pool, then success or error back on the main thread. A generation counter ties each
 * callback to the stop() count when its request began, so a stopped screen gets no more callbacks.
 * Successful answers go into the shared ResponseCache under the request's key.
 */
package com.norneno.domain.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.location.LocationStore
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.device.DeviceInfo
import com.norneno.domain.errors.ErrorTracker
import com.norneno.domain.errors.ExceptionMapper
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.UnknownException
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.Request
import com.norneno.domain.requests.SettingsRequest
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Runs the requests to the shop's server: POSTs the request's params as JSON, with the location's
 * and the session's common fields, to LocationStore.getBaseUrl() + method on a background thread,
 * reads the answer with Gson (an answer with an `error` becomes ExceptionMapper's exception) and
 * calls the request's callbacks back on the main thread.
 */
class DefaultNorneNoController(
    context: Context,
    private val cache: ResponseCache?,
    private val errorTracker: ErrorTracker,
    private val errorHandler: ((Exception) -> Unit)?,
    private val sessionProvider: (() -> String?)?
) : NorneNoController {

    private val executor = Executors.newCachedThreadPool()
    private val main = Handler(context.mainLooper)
    private val gson = Gson()

    // Raised by stop(): the callbacks of the requests started before it are dropped
    @Volatile
    private var generation = 0

    override fun <T> execute(request: Request<T>, requestConfig: AsyncRequest<T>, loadCache: Boolean) {
        // Snapshot of the stop() count; the callbacks run only if no stop() came in between. For
        // example, a request starts at 3, stop() makes it 4, and the result is dropped.
        val started = generation
        // Runs the block at once when already on the main thread, otherwise posts it there, so
        // every callback runs on the main thread.
        val deliver = { block: () -> Unit ->
            val call = Runnable { if (started == generation) block() }
            if (Looper.myLooper() == main.looper) call.run() else main.post(call)
        }
        deliver {
            requestConfig.start?.invoke()
            requestConfig.progressView?.showProgress()
        }
        // A cache hit calls success before the network load, and the loaded answer calls success
        // again, so success can fire twice.
        if (loadCache) cache?.get<T>(request.cacheKey())?.let { deliver { requestConfig.success?.invoke(it) } }
        executor.execute {
            // With retryOnError, a NoInternetException gets exactly one more attempt; any other
            // failure, or a second NoInternetException, goes to the error path.
            val answer = runCatching { load(request) }
                .recoverCatching { if (requestConfig.retryOnError && it is NoInternetException) load(request) else throw it }
            // Only a successful answer of a request with useCache is stored, even if the screen
            // has stopped since the request began.
            answer.getOrNull()?.takeIf { requestConfig.useCache }?.let { cache?.put(request.cacheKey(), it) }
            deliver {
                requestConfig.progressView?.hideProgress()
                answer.fold({ requestConfig.success?.invoke(it) }, {
                    val error = it as? Exception ?: UnknownException(it.toString())
                    errorTracker.track(error)
                    requestConfig.error?.invoke(error)
                    // The shared handler runs unless the request has its own error callback and
                    // sets ignoreError. For example, an error callback with ignoreError false
                    // means both it and the handler run.
                    if (requestConfig.error == null || !requestConfig.ignoreError) errorHandler?.invoke(error)
                })
            }
        }
    }

    private fun <T> load(request: Request<T>): T {
        // The params are deep-copied so that adding the common fields leaves the request's own
        // JSON unchanged.
        val body = request.params().deepCopy().apply {
            addProperty("chain_id", LocationStore.getChainId())
            addProperty("branch_id", LocationStore.getBranchId())
            addProperty("city_id", LocationStore.getCityId())
            addProperty("district_id", LocationStore.getDistrictId())
            addProperty("zone", LocationStore.getZone())
            // a device without an ANDROID_ID (an emulator, Robolectric) sends none
            runCatching { DeviceInfo.getDeviceUuid() }.getOrNull()?.let { addProperty("device_uuid", it) }
            sessionProvider?.invoke()?.let { addProperty("session", it) }
        }
        val text = try {
            (URL(LocationStore.getBaseUrl() + request.method).openConnection() as HttpURLConnection).run {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = TIMEOUT
                readTimeout = TIMEOUT
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                outputStream.use { it.write(body.toString().toByteArray()) }
                inputStream.bufferedReader().use { it.readText() }
            }
        } catch (e: IOException) {
            // HttpURLConnection throws an IOException when reading the body of a 4xx or 5xx
            // answer, so those statuses also become NoInternetException.
            throw NoInternetException()
        }
        val json = JsonParser.parseString(text)
        // Only a JSON object with a non-null error key counts as a failure; an array, or an object
        // whose error is null, is parsed as the answer.
        if (json.isJsonObject && json.asJsonObject["error"]?.isJsonNull == false) {
            throw ExceptionMapper.toException(gson.fromJson(json, BaseResponse::class.java))
        }
        return gson.fromJson<T>(json, request.responseType).also { request.save(it) }
    }

    override fun stop() {
        generation++
    }

    override fun release() {
        stop()
        // After shutdownNow the pool rejects new tasks, so execute must not be called on a
        // released controller.
        executor.shutdownNow()
    }

    override fun clear() {
        stop()
        clearCache(true)
    }

    override fun clearCache(all: Boolean) {
        cache?.clear()
    }

    override fun refresh() {
        // Entries are dropped by key prefix, so every cached variant of both methods goes,
        // whatever its params.
        cache?.remove(BRANCH_DATA, SettingsRequest.METHOD)
    }

    override fun reload() = refresh()

    // showProgress: the controller has no view of its own; a screen shows its own progress
    override fun reloadData(clearCache: Boolean, showProgress: Boolean) {
        if (clearCache) refresh()
        execute(SettingsRequest(), AsyncRequest())
    }

    override fun clearSession(clearCache: Boolean) {
        if (clearCache) clearCache(true)
    }

    companion object {
        // The method of the branch's data (menu, offers), which refresh() and reload() forget
        const val BRANCH_DATA = "branch_data"
        private const val TIMEOUT = 30_000
    }
}
