package app.location

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norneno.domain.App

// A store of values in the app's shared preferences; objects are kept as JSON
abstract class PrefsStore {

    private val gson = Gson()

    abstract fun getPrefName(): String

    protected val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    fun <T> getValue(key: String, type: Class<T>): T? = getString(key, null)?.let { gson.fromJson(it, type) }

    fun serialize(value: Any?): String? = value?.let { gson.toJson(it) }

    fun saveValue(key: String, value: Any?) {
        prefs.edit().apply {
            when (value) {
                null -> remove(key)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    open fun clear() {
        prefs.edit().clear().apply()
    }
}
