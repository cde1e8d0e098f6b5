/*
 * Resolves app strings, preferring server-sent translations keyed by resource entry name and
 * falling back to the bundled Android resources. First use of the object starts one cached
 * TranslationsRequest through its own controller, and saveTranslations replaces the whole map with
 * a response's data. Each getter tries a load when the map is empty, looks up the entry name, and
 * otherwise reads the resource. Plurals use a base name plus a quantity suffix taken from the
 * app's plurals resource.
 */
package com.norneno.domain.helpers

import androidx.annotation.DimenRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import com.norneno.data.ws.response.TranslateResponse
import com.norneno.domain.App
import com.norneno.domain.errors.ErrorTracker
import com.norneno.domain.errors.storage.PreferencesStorage
import com.norneno.domain.errors.storage.Storage
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.TranslationsRequest
import com.norneno.domain.controller.DefaultNorneNoController
import com.norneno.domain.controller.NorneNoController
import ru.NorneNo.KemerovoHoshiboshi.R

object StringResources {

    private val app = App.instance
    /**
     * Keyed by resource entry name; stays empty until saveTranslations fills it.
     */
    private val translations = mutableMapOf<String, String>()

    /**
     * Set before the request goes out, so only the first loadTranslations call sends it unless the
     * flag is reset.
     */
    internal var loaded = false

    private val pluralSuffixes: List<String> = listOf(
        "few", "many", "one", "other", "two", "zero"
    )

    private val storage: Storage = PreferencesStorage(app)
    private val errorTracker = ErrorTracker(storage)
    private val translationController: NorneNoController = DefaultNorneNoController(
        app,
        null,
        errorTracker,
        null,
        null
    )

    init {
        loadTranslations()
    }

    private fun getTranslation(key: String): String? {
        return translations[key]
    }

    private fun formatTranslation(text: String, vararg args: Any?): String {
        return if (args.isNotEmpty()) {
            String.format(text, *args)
        } else {
            text
        }
    }

    /**
     * Android resource names read package:type/entry, so for example "pkg:string/title_about"
     * gives "title_about".
     */
    private fun getResourceEntryName(@StringRes resId: Int): String {
        val resourceName = app.resources.getResourceName(resId)
        return resourceName.split("/")[1]
    }

    internal fun saveTranslations(response: TranslateResponse) {
        // A response with null data leaves the current translations untouched; otherwise the old
        // keys are dropped first.
        response.data?.let { data ->
            translations.apply {
                clear()
                putAll(data)
            }
        }
    }

    private fun loadTranslations() {
        if (loaded) {
            return
        }
        loaded = true

        translationController.execute(
            request = TranslationsRequest(),
            requestConfig = AsyncRequest<TranslateResponse>().apply {
                useCache = true
                onSuccess(TranslationSuccessCallback)
                onError(TranslationErrorCallback)
            }
        )
    }

    fun getString(@StringRes resId: Int): String {
        if (translations.isNullOrEmpty()) {
            loadTranslations()
        }
        // Example: a translation stored under "title_about" wins over the bundled text of
        // R.string.title_about.
        return getTranslation(getResourceEntryName(resId)) ?: app.getString(resId)
    }

    fun getStringByName(resName: String): String {
        if (translations.isNullOrEmpty()) {
            loadTranslations()
        }
        getTranslation(resName)?.let {
            return it
        }

        val identifier = app.resources.getIdentifier(resName, "string", app.packageName)
        // An identifier of 0 means no such string resource exists, so an empty string is returned.
        if (identifier == 0) {
            return ""
        }

        return try {
            app.getString(identifier)
        } catch (e: Exception) {
            ErrorLogger.log(e)
            ""
        }
    }

    fun getPluralString(
        @StringRes resId: Int,
        quantity: Int,
        vararg formatArgs: Any
    ): String {
        if (translations.isEmpty()) {
            loadTranslations()
        }

        // Example: "plurals_x_zero" becomes "plurals_x"; each listed suffix is checked in turn,
        // and a name without one stays as it is.
        var entryName = getResourceEntryName(resId)

        // Strip plural suffixes to get the base entry name
        pluralSuffixes.forEach { suffix ->
            if (entryName.endsWith("_$suffix")) {
                entryName = entryName.removeSuffix("_$suffix")
                return@forEach
            }
        }

        // The suffix is the text the plurals resource gives for this quantity in the current
        // locale; the translation and the fallback resource are both looked up under the base name
        // plus that suffix.
        val langSuffix = app.resources.getQuantityString(R.plurals.plurals, quantity)
        val localizedResName = "${entryName}_${langSuffix}"

        getTranslation(localizedResName)?.let {
            return formatTranslation(it, *formatArgs)
        }

        val identifier = app.resources.getIdentifier(localizedResName, "string", app.packageName)
        if (identifier == 0) {
            return ""
        }

        val baseText = app.getString(identifier)
        return formatTranslation(baseText, *formatArgs)
    }

    fun getText(@StringRes resId: Int): String = getString(resId)

    fun get(@StringRes resId: Int): String = getString(resId)

    // The text for the quantity of a "plurals_x_zero" string resource (its _one/_other/... sibling)
    fun getPlural(@StringRes resId: Int, quantity: Int): String = getPluralString(resId, quantity)

    fun getInt(@IntegerRes resId: Int): Int = app.resources.getInteger(resId)

    fun getDimensionPixelSize(@DimenRes resId: Int): Int = app.resources.getDimensionPixelSize(resId)
}
