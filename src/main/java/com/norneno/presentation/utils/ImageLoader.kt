/*
 * Passes straight through to Glide. The fragment overload ties requests to that fragment's
 * lifecycle, and the context overload to the context's.
 */
package com.norneno.presentation.utils

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

// Loads pictures (Glide) for a screen's lifetime
object ImageLoader {

    fun with(fragment: Fragment): RequestManager = Glide.with(fragment)

    fun with(context: Context): RequestManager = Glide.with(context)
}
