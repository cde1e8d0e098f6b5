package app.dialogs

import kotlin.math.abs

object FloatUtils {

    private const val EPSILON = 0.001f

    // Equal but for rounding (a zoom back to 1 rarely lands on exactly 1)
    fun approxEquals(a: Float, b: Float): Boolean = abs(a - b) < EPSILON
}
