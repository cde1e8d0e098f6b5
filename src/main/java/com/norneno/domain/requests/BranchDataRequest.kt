package com.norneno.domain.requests

import com.norneno.data.ws.response.BranchDataResponse
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.domain.controller.DefaultNorneNoController
import com.norneno.domain.menu.build.MenuBuilder
import com.norneno.domain.repository.favorites.FavoriteRepository

// The chosen district's branch data; its menu is built with the saved favourites and the answer kept
class BranchDataRequest : Request<BranchDataResponse>(DefaultNorneNoController.BRANCH_DATA, BranchDataResponse::class.java) {

    override fun save(answer: BranchDataResponse) {
        val favorites = FavoriteRepository().apply { load() }.getFavorites()
        answer.menuFood = MenuBuilder().createMenu(answer.items.orEmpty(), answer.categories ?: mutableListOf(), favorites)
        BranchDataCache.setData(answer)
    }
}
