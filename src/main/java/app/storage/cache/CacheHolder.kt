package app.storage.cache

import com.norneno.domain.App
import com.norneno.domain.controller.ResponseCache

// The app's caches: the server's cached answers, shared by all the controllers (AppComponent makes it)
class CacheHolder {

    val responses = ResponseCache()

    fun clear() = responses.clear()

    companion object {
        val instance: CacheHolder get() = App.instance.appComponent().cacheHolder
    }
}
