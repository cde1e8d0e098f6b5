package com.norneno.presentation.utils

import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

object KeyboardUtils {

    // Hides the soft keyboard of the screen's focused field, if it shows
    fun hideKeyboard(fragment: Fragment) {
        val activity = fragment.activity ?: return
        val focus = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(focus.windowToken, 0)
    }
}
