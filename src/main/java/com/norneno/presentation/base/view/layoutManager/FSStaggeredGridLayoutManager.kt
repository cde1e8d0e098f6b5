package com.norneno.presentation.base.view.layoutManager

import android.content.Context
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.dialogs.isPortraitOrientation

// A staggered grid of one column in portrait, two in landscape
class FSStaggeredGridLayoutManager(context: Context, orientation: Int) :
    StaggeredGridLayoutManager(if (context.isPortraitOrientation()) 1 else 2, orientation)
