/*
 * Builds the menu head's text from the chosen district and the branch's delivery and pickup hours,
 * one per line. Any part that is null is dropped, so without branch data only the district shows.
 */
package com.norneno.presentation.feature.menu.view

import android.content.Context
import android.util.AttributeSet
import app.location.LocationStore
import com.norneno.domain.cache.BranchDataStore.BranchDataCache
import com.norneno.domain.helpers.StringResources
import com.norneno.presentation.base.view.base.BaseTextView
import ru.NorneNo.KemerovoHoshiboshi.R

// The menu's head: the chosen district and the branch's hours; its hint dialog shows the same
class HeaderMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseTextView(context, attrs) {

    fun update() {
        val work = BranchDataCache.getData()?.workTime
        // Each hours list is joined with an en dash before it goes into the format string, so two
        // values a and b become "a–b".
        text = listOfNotNull(
            LocationStore.getDistrict()?.name,
            work?.delivery?.let { StringResources.getString(R.string.menu_delivery_hours).format(it.joinToString("–")) },
            work?.pickup?.let { StringResources.getString(R.string.menu_pickup_hours).format(it.joinToString("–")) }
        ).joinToString("\n")
    }
}
