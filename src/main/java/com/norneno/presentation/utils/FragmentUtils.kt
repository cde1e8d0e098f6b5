package com.norneno.presentation.utils

import android.view.WindowManager
import androidx.fragment.app.Fragment

object FragmentUtils {

    // Readies a screen that shows a web page: the keyboard resizes it instead of covering the page's fields
    fun prepare(fragment: Fragment) {
        fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
