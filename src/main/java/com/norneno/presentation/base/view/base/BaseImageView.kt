/*
 * An open image view for the app's icons, adding a one-call tint.
 */
package com.norneno.presentation.base.view.base

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

// The app's icons
open class BaseImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    /**
     * Tints the whole icon with the color through a SRC_ATOP color filter.
     */
    fun setImageColor(color: Int) = setColorFilter(color)
}
