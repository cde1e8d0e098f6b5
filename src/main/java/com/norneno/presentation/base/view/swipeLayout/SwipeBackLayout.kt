/*
 * Lets a single child be dragged along one axis and either released back into place or sent off.
 * onInterceptTouchEvent records the down point and takes over the gesture only once a one-finger
 * move passes the touch slop and runs more along the axis than across it. From then on,
 * onTouchEvent translates the first child by the offset from that point. On release, an offset
 * beyond backFactor of the layout's size finishes the drag, and any smaller offset snaps the child
 * back.
 */
package com.norneno.presentation.base.view.swipeLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

// The way the content is dragged away
enum class DragDirection { VERTICAL, HORIZONTAL }

/**
 * Lets its content be dragged away along the drag direction: let go past backFactor of the
 * layout's size, it finishes (the finish listener), else the content goes back. The swipe listener
 * is told the fraction of the way to that point, and of the layout's size.
 */
class SwipeBackLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var direction = DragDirection.VERTICAL
    private var pullEnabled = true
    private var backFactor = 0.5f
    private var finishImmediately = false
    private var finishListener: (() -> Unit)? = null
    private var swipeListener: ((Float, Float) -> Unit)? = null

    /**
     * The minimum travel before a move counts as a drag, so taps and small jitters still reach the
     * child.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f

    fun setDragDirectMode(direction: DragDirection) {
        this.direction = direction
    }

    fun setEnablePullToBack(enabled: Boolean) {
        pullEnabled = enabled
    }

    fun setBackFactor(factor: Float) {
        backFactor = factor
    }

    fun setEnableFinishImmediately(immediately: Boolean) {
        finishImmediately = immediately
    }

    fun setFinishListener(listener: () -> Unit) {
        finishListener = listener
    }

    fun setOnSwipeBackListener(listener: (fraction: Float, fractionScreen: Float) -> Unit) {
        swipeListener = listener
    }

    /**
     * Clamped to at least 1 so the fractions below never divide by zero before layout.
     */
    private fun size(): Float = (if (direction == DragDirection.VERTICAL) height else width).coerceAtLeast(1).toFloat()

    /**
     * Raw screen coordinates are used, measured from the point recorded on ACTION_DOWN.
     */
    private fun along(e: MotionEvent): Float = if (direction == DragDirection.VERTICAL) e.rawY - startY else e.rawX - startX

    private fun across(e: MotionEvent): Float = if (direction == DragDirection.VERTICAL) e.rawX - startX else e.rawY - startY

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Interception sees the down event first, so the start point is set here even when a child
        // handles the touch.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            startX = event.rawX
            startY = event.rawY
        }
        // Moves across the axis, such as a horizontal list inside a vertical drag, stay with the
        // child.
        return pullEnabled && event.actionMasked == MotionEvent.ACTION_MOVE && event.pointerCount == 1 &&
            abs(along(event)) > touchSlop && abs(along(event)) > abs(across(event))
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // With no child, or with pulling disabled, the touch is not consumed.
        val content = getChildAt(0)?.takeIf { pullEnabled } ?: return false
        val offset = along(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> move(content, offset)
            // With a height of 1000 and backFactor 0.5, a release beyond 500 px in either
            // direction finishes; a release at 300 moves the child back to 0.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (abs(offset) > size() * backFactor) finish(content, offset) else move(content, 0f)
        }
        return true
    }

    private fun move(content: View, offset: Float) {
        if (direction == DragDirection.VERTICAL) content.translationY = offset else content.translationX = offset
        // An offset of 250 with a size of 1000 and factor 0.5 reports 0.5 and 0.25; an offset of
        // 800 reports 1 (capped) and 0.8.
        swipeListener?.invoke((abs(offset) / (size() * backFactor)).coerceAtMost(1f), abs(offset) / size())
    }

    private fun finish(content: View, offset: Float) {
        if (finishImmediately) {
            // The child is left where the drag ended, and the listener runs at once.
            finishListener?.invoke()
            return
        }
        // The child slides a full size further in the direction it was dragged, and the listener
        // runs only when that animation ends.
        val end = if (offset > 0) size() else -size()
        val animation = content.animate().withEndAction { finishListener?.invoke() }
        if (direction == DragDirection.VERTICAL) animation.translationY(end) else animation.translationX(end)
    }
}
