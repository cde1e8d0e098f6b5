package com.norneno.presentation.utils

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

// The pictures from the server's addresses: Glide loads them
object ImageLoader {

    fun with(context: Context): RequestManager = Glide.with(context)
}
