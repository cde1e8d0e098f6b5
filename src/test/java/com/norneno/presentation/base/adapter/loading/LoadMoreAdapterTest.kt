/*
 * Drives LoadMoreAdapter through a small subclass whose rows are TextViews showing each Int. The
 * tests check when a loading footer follows the data: after a full page, not after a short page,
 * and not when there is nothing more. They also check where appended items are inserted. The last
 * test lays out a real RecyclerView to see the end-reached listener fire.
 */
package com.norneno.presentation.base.adapter.loading

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoadMoreAdapterTest {

    private class Holder(view: TextView) : RecyclerView.ViewHolder(view)

    private class TextAdapter : LoadMoreAdapter<Int, Holder>() {
        override fun bindItem(holder: Holder, position: Int) {
            (holder.itemView as TextView).text = getItem(position).toString()
        }

        override fun createItemViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context))
    }

    /**
     * One page exactly: the numbers 1 to the page size of a new adapter, so one list fills a page
     * and no more.
     */
    private val fullPage get() = (1..TextAdapter().getPageSize()).toList()

    @Test
    fun loadingFooterFollowsOnlyAFullPage() {
        val adapter = TextAdapter()
        adapter.setItems(fullPage)
        // A full page gets one extra row, the footer, whose view type is non-zero; item rows
        // report type 0, as the check after the append shows.
        assertEquals(fullPage.size + 1, adapter.itemCount)
        assertNotEquals(0, adapter.getItemViewType(fullPage.size))

        // Appending two items, fewer than a page, drops the footer: a page of N items becomes N +
        // 2 rows, all of them items.
        adapter.appendItems(listOf(100, 101))
        assertEquals(fullPage.size + 2, adapter.itemCount)
        assertEquals(0, adapter.getItemViewType(fullPage.size))

        adapter.appendItems(listOf(100, 101))
        // After that short page, a second append of the same two leaves the data at N + 2.
        assertEquals(fullPage.size + 2, adapter.getDataSize())

        // A single item is not a full page, so no footer is added; null clears the list to 0 rows.
        adapter.setItems(listOf(1))
        assertEquals(1, adapter.itemCount)
        adapter.setItems(null)
        assertEquals(0, adapter.itemCount)

        // a full page appended goes before the loading footer, which stays last
        adapter.setItems(fullPage)
        val inserted = mutableListOf<Int>()
        // Records only the start of each inserted range, to see where the new page lands.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted += positionStart }
        })
        adapter.appendItems(fullPage.map { it + 100 })
        // The only insert starts at position N, right after the old items, so the footer moves to
        // 2N, the last row.
        assertEquals(listOf(fullPage.size), inserted)
        assertEquals(2 * fullPage.size + 1, adapter.itemCount)
    }

    @Test
    fun noFooterWhenNothingMore() {
        val adapter = TextAdapter()
        // Set before the items, so even a full page ends without a footer.
        adapter.setHasMore(false)
        adapter.setItems(fullPage)
        assertEquals(fullPage.size, adapter.itemCount)
    }

    @Test
    fun endReachedAsksForTheNextPageAfterTheLastItem() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        // A 100000-pixel-tall list lays out every row of the page at once, so the last item is on
        // screen before any scroll.
        activity.setContentView(list, ViewGroup.LayoutParams(100, 100000))
        val adapter = TextAdapter()
        val asked = mutableListOf<Int?>()
        adapter.setOnEndReachedListener { asked.add(it) }
        list.adapter = adapter
        adapter.setItems(fullPage)
        list.measure(100, 100000); list.layout(0, 0, 100, 100000)
        // A one-pixel scroll produces the scroll event that makes the adapter check the end; the
        // listener is expected once, with the last item's value.
        list.scrollBy(0, 1)
        assertEquals(listOf<Int?>(fullPage.last()), asked)
        assertEquals(RuntimeEnvironment.getApplication(), activity.application)
    }
}
