package app.main

// A screen that handles the back button first; true when it did
interface MenuBackHandler {
    fun onBackCall(): Boolean
}
