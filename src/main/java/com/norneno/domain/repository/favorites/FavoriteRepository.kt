/*
 * Keeps the favourite ids in memory and in the preferences as one comma-joined string. load()
 * refills the list from that string, and add or remove save it and call the listener only when
 * they change the list.
 */
package com.norneno.domain.repository.favorites

import app.location.PrefsStore

// The client's favourite foods by id, kept across starts; the listener hears each change
class FavoriteRepository : PrefsStore() {

    private val favorites = mutableListOf<Int>()
    private var listener: (() -> Unit)? = null

    override fun getPrefName(): String = "favorites_pref"

    fun load() {
        favorites.clear()
        // Entries that are not whole numbers are dropped, so "3,x,7" loads [3, 7].
        getString("ids", null)?.split(',')?.mapNotNullTo(favorites) { it.toIntOrNull() }
    }

    fun getFavorites(): List<Int> = favorites.toList()

    fun isFavorite(id: Int) = id in favorites

    fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    fun add(id: Int) = (id !in favorites && favorites.add(id)).also { if (it) changed() }

    fun remove(id: Int) = favorites.remove(id).also { if (it) changed() }

    private fun changed() {
        saveValue("ids", favorites.joinToString(","))
        listener?.invoke()
    }
}
