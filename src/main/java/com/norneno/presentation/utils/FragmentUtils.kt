package com.norneno.presentation.utils

import android.view.WindowManager
import androidx.fragment.app.Fragment

object FragmentUtils {

    // A screen with a web page's text input: the window shrinks above the keyboard
    fun setup(fragment: Fragment) {
        fragment.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }
}
