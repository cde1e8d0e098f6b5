/*
 * Lists locations in a RecyclerView under a search field that starts hidden. setLocations only
 * stores the list, and setup pushes it to the adapter and wires the scroll and search listeners,
 * so setup has to follow setLocations. The selection and scroll listeners are read from their
 * fields at event time, so their setters may come before or after setup.
 */
package com.norneno.presentation.feature.location.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.locations.adapter.LocationAdapter
import com.norneno.data.dto.locations.LocationModel

// A list of countries, cities or districts, with a search field
class LocationListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private var locations: List<LocationModel> = emptyList()
    private var onLocationSelected: ((String?) -> Unit)? = null
    private var onScrollChanged: ((Boolean) -> Unit)? = null
    private val adapter = LocationAdapter { onLocationSelected?.invoke(it) }
    private val searchView = EditText(context).apply { visibility = View.GONE }
    private val listView = RecyclerView(context)

    init {
        orientation = VERTICAL
        addView(searchView)
        addView(listView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setLocations(list: List<LocationModel>) {
        // A copy is kept, so later changes to the caller's list don't reach the adapter or the
        // search filter.
        locations = list.toList()
    }

    fun setOnLocationSelected(listener: (String?) -> Unit) {
        onLocationSelected = listener
    }

    fun setOnScrollChanged(listener: (Boolean) -> Unit) {
        onScrollChanged = listener
    }

    /**
     * Each call adds one more scroll listener and text watcher.
     */
    fun setup() {
        adapter.setHasMore(false)
        adapter.setItems(locations)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
        listView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Reports true while the user drags and false for any other state, settling or
                // idle.
                onScrollChanged?.invoke(newState == RecyclerView.SCROLL_STATE_DRAGGING)
            }
        })
        searchView.doAfterTextChanged { text ->
            adapter.setItems(locations.filter { it.name.orEmpty().contains(text.toString(), ignoreCase = true) })
        }
    }

    fun showSearch(show: Boolean) {
        searchView.visibility = if (show) View.VISIBLE else View.GONE
        if (show) searchView.requestFocus()
    }
}
