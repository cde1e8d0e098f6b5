/*
 * Flattens the groups into rows: each group row, and for an open group its subgroup rows (children
 * under the open ones), then the group's own children. setGroups, collapseAll, setItemState and
 * taps rebuild every row and redraw the whole list. States are kept by id, so they survive a new
 * group list with the same ids.
 */
package com.norneno.presentation.base.view.list

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.norneno.presentation.base.view.expandable.state.ListState
import com.norneno.presentation.base.view.holder.BaseViewHolder
import com.norneno.presentation.base.view.list.position.PositionType

// A row that opens onto its subgroups and children
interface ExpandableGroup<S, C> {
    val id: Int
    fun subgroups(): List<S>?
    fun children(): List<C>?
}

/**
 * An expandable list: its groups open onto their subgroups (which open onto their children) and
 * their own children; a tap on a group or subgroup opens or closes it. States are kept by id.
 */
@Suppress("UNCHECKED_CAST")
abstract class ListAdapter<C, G : ExpandableGroup<S, C>, S : ExpandableGroup<S, C>, GVH : BaseViewHolder, SVH : BaseViewHolder> :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * item is the group, subgroup or child; type picks the holder; id keys the state map and is 0
     * for children.
     */
    private class Row(val item: Any?, val type: Int, val positionType: PositionType, val id: Int = 0)

    private var groups: List<G> = emptyList()
    private var rows: List<Row> = emptyList()
    /**
     * An id with no entry counts as COLLAPSED; entries are removed only by collapseAll.
     */
    private val states = mutableMapOf<Int, ListState>()
    private var recyclerView: RecyclerView? = null

    abstract fun onCreateGroupViewHolder(parent: ViewGroup, type: Int): GVH
    abstract fun onCreateSubgroupViewHolder(parent: ViewGroup, type: Int): SVH
    abstract fun onCreateChildViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder
    abstract fun onBindGroupViewHolder(holder: GVH, position: Int, food: G?, positionType: PositionType)
    abstract fun onBindSubgroupViewHolder(holder: SVH, position: Int, food: S?, positionType: PositionType)
    abstract fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int, food: C?, positionType: PositionType)

    fun setGroups(groups: List<G>) {
        this.groups = groups.toList()
        update()
    }

    fun getRecyclerView() = recyclerView

    /**
     * Compares by identity and returns -1 when the child is not shown, for example when its parent
     * is closed.
     */
    fun findPosition(child: C) = rows.indexOfFirst { it.type == CHILD && it.item === child }

    fun hasExpanded() = states.values.any { it != ListState.COLLAPSED }

    fun collapseAll() {
        states.clear()
        update()
    }

    // GRANDPARENT opens the row and its subgroups
    fun setItemState(position: Int, state: ListState) {
        // A position outside the rows is ignored.
        val row = rows.getOrNull(position) ?: return
        states[row.id] = state
        // Each subgroup is marked PARENT, so one call shows the group's subgroups and all their
        // children at once.
        if (state == ListState.GRANDPARENT) (row.item as? ExpandableGroup<*, *>)?.subgroups()?.forEach { states[(it as ExpandableGroup<*, *>).id] = ListState.PARENT }
        update()
    }

    private fun isOpen(id: Int) = (states[id] ?: ListState.COLLAPSED) != ListState.COLLAPSED

    private fun update() {
        val list = mutableListOf<Row>()
        // PositionType is counted within each child list alone. The !! is reached only for a
        // non-null list, since orEmpty of null iterates nothing.
        fun addChildren(children: List<C>?) = children.orEmpty().forEachIndexed { i, child -> list += Row(child, CHILD, PositionType.of(i, children!!.size)) }
        groups.forEachIndexed { i, group ->
            list += Row(group, GROUP, PositionType.of(i, groups.size), group.id)
            // A closed group shows only its own row.
            if (!isOpen(group.id)) return@forEachIndexed
            val subgroups = group.subgroups().orEmpty()
            subgroups.forEachIndexed { j, subgroup ->
                list += Row(subgroup, SUBGROUP, PositionType.of(j, subgroups.size), subgroup.id)
                if (isOpen(subgroup.id)) addChildren(subgroup.children())
            }
            addChildren(group.children())
        }
        rows = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        GROUP -> onCreateGroupViewHolder(parent, viewType)
        SUBGROUP -> onCreateSubgroupViewHolder(parent, viewType)
        else -> onCreateChildViewHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Child holders that are not a BaseViewHolder get no state and no tap handling.
        if (holder is BaseViewHolder) {
            // Set before the bind call, so onStateChanged has already run when the subclass binds.
            holder.state = states[row.id] ?: ListState.COLLAPSED
            // A tap switches only between COLLAPSED and PARENT, so a GRANDPARENT row closes on a
            // tap.
            holder.onClick = {
                states[row.id] = if (isOpen(row.id)) ListState.COLLAPSED else ListState.PARENT
                update()
            }
        }
        when (row.type) {
            GROUP -> onBindGroupViewHolder(holder as GVH, position, row.item as G?, row.positionType)
            SUBGROUP -> onBindSubgroupViewHolder(holder as SVH, position, row.item as S?, row.positionType)
            else -> onBindChildViewHolder(holder, position, row.item as C?, row.positionType)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
    }

    private companion object {
        /**
         * View types; any type other than GROUP and SUBGROUP is created as a child.
         */
        const val GROUP = 1
        const val SUBGROUP = 2
        const val CHILD = 3
    }
}
