package com.norneno.domain.controller

import java.util.concurrent.ConcurrentHashMap

// The parsed answers of cacheable requests by Request.cacheKey() (method + params), shared by all controllers
class ResponseCache {

    private val answers = ConcurrentHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): T? = answers[key] as T?

    fun put(key: String, answer: Any?) {
        if (answer != null) answers[key] = answer
    }

    // Drops the answers of the given methods
    fun remove(vararg methods: String) {
        answers.keys.removeAll { key -> methods.any { key.startsWith(it) } }
    }

    fun clear() = answers.clear()
}
