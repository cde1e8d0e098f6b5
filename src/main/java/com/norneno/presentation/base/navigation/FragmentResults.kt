package com.norneno.presentation.base.navigation

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

// Results that a screen hands back to the screen that waits for them, by key
object FragmentResults {

    private val listeners = mutableMapOf<String, (Any?) -> Unit>()

    fun subscribe(fragment: Fragment, key: String, listener: (Any?) -> Unit) {
        listeners[key] = listener
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                if (listeners[key] === listener) listeners.remove(key)
            }
        })
    }

    fun setResult(fragment: Fragment, key: String, result: Any?) {
        listeners[key]?.invoke(result)
    }
}
