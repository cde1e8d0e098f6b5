package com.norneno.presentation.base.view.holder.diff

import com.norneno.presentation.base.view.list.position.PositionType

// A row's place before and now: its look changes only when it moved
class DiffPositionType(val previous: PositionType?, val current: PositionType) {
    val isChanged get() = previous != current
}
