/*
 * Keeps one controller per key, made by newController on that key's first load and reused by every
 * later load until unsubscribe.
 */
package app.main

import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.BranchDataRequest

// Loads the branch data for the screens, each load under its screen's key
class BranchManager(private val newController: () -> NorneNoController) {

    private val controllers = mutableMapOf<String, NorneNoController>()

    fun load(config: AsyncRequest<BranchDataResponse>, key: String, loadCache: Boolean = false) {
        controllers.getOrPut(key, newController).execute(BranchDataRequest(), config, loadCache)
    }

    fun unsubscribe(key: String) {
        // An unknown key does nothing; the next load under this key makes a new controller.
        controllers.remove(key)?.release()
    }
}
