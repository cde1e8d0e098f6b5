package com.norneno.presentation.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

// The soft keyboard
object KeyboardUtils {

    fun hideKeyboard(fragment: Fragment) {
        val view = fragment.activity?.currentFocus ?: fragment.view ?: return
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }

    // A tap on the screen outside its fields hides the keyboard
    fun setup(fragment: Fragment) {
        fragment.view?.setOnTouchListener { _, _ ->
            hideKeyboard(fragment)
            false
        }
    }
}
