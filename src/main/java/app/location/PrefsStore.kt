/*
 * Base for the app's preference stores. Each subclass names its file through getPrefName, and
 * reads and writes go straight to that SharedPreferences file. Objects become JSON with serialize
 * and are read back with getValue. pref, boolean and string build delegated properties, so a
 * subclass field reads or writes its key on every access.
 */
package app.location

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.norneno.domain.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

// A store of values in the app's shared preferences; objects are kept as JSON
abstract class PrefsStore {

    private val gson = Gson()

    abstract fun getPrefName(): String

    /**
     * Looked up on each access through App.instance rather than held.
     */
    protected val prefs: SharedPreferences
        get() = App.instance.getSharedPreferences(getPrefName(), Context.MODE_PRIVATE)

    fun getString(key: String, default: String?): String? = prefs.getString(key, default)

    fun getBoolean(key: String, default: Boolean): Boolean = prefs.getBoolean(key, default)

    fun getInt(key: String, default: Int): Int = prefs.getInt(key, default)

    /**
     * Null when the key is absent.
     */
    fun <T> getValue(key: String, type: Class<T>): T? = getString(key, null)?.let { gson.fromJson(it, type) }

    fun serialize(value: Any?): String? = value?.let { gson.toJson(it) }

    fun saveValue(key: String, value: Any?) {
        prefs.edit().apply {
            // A null value removes the key. Types other than Boolean and Int are saved with
            // toString(), so an object must go through serialize first for getValue to read it
            // back.
            when (value) {
                null -> remove(key)
                is Boolean -> putBoolean(key, value)
                is Int -> putInt(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    // A property kept under key: read with get, saved as save(value) gives it
    protected fun <T> pref(key: String, get: (String) -> T, save: (T) -> Any? = { it }) = object : ReadWriteProperty<Any?, T> {
        override fun getValue(thisRef: Any?, property: KProperty<*>): T = get(key)

        // The value goes through save before it is stored, so a null from save removes the key.
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = saveValue(key, save(value))
    }

    protected fun boolean(key: String, default: Boolean) = pref(key, { getBoolean(it, default) })

    /**
     * The default save stores the value unchanged.
     */
    protected fun string(key: String, save: (String?) -> String? = { it }) = pref(key, { getString(it, null) }, save)

    /**
     * Clears only this store's own file.
     */
    open fun clear() {
        prefs.edit().clear().apply()
    }
}
