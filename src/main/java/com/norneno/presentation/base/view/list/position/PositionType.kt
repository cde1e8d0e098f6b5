/*
 * Gives a row's place from its index and the list size: of(0, 1) is ALONE, since size 1 is checked
 * first; of(0, 3) is FIRST, of(2, 3) LAST.
 */
package com.norneno.presentation.base.view.list.position

// A row's place among its siblings
enum class PositionType {
    ALONE, FIRST, INSIDE, LAST;

    companion object {
        fun of(index: Int, size: Int) = when {
            size == 1 -> ALONE
            index == 0 -> FIRST
            index == size - 1 -> LAST
            else -> INSIDE
        }
    }
}
