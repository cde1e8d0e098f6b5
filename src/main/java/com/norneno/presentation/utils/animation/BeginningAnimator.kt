package com.norneno.presentation.utils.animation

import androidx.recyclerview.widget.DefaultItemAnimator

// The product screen's rows change in place, without the cross-fade
class BeginningAnimator : DefaultItemAnimator() {
    init {
        supportsChangeAnimations = false
    }
}
