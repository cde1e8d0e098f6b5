package com.norneno.domain.requests

import com.google.gson.JsonObject
import java.lang.reflect.Type

/**
 * One method of the shop's server: its path under the base URL, the parameters it sends and the
 * type its answer is read as.
 */
abstract class Request<T>(val method: String, val responseType: Type) {

    open fun params(): JsonObject = JsonObject()

    open fun cacheKey(): String = method + params()

    // Keeps what the app remembers of the answer (on the request's thread, before the callbacks)
    open fun save(answer: T) {}
}
