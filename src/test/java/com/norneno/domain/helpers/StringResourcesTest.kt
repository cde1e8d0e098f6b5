/*
 * Checks against the stub server that, once StringResources loads again, a server translation
 * replaces the built-in connection error text, and that the plural lookups format 5, 1 and 2 as
 * shown.
 */
package com.norneno.domain.helpers

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.startTestServer

@RunWith(RobolectricTestRunner::class)
class StringResourcesTest {

    @Test
    fun serverTranslationsWinOverTheBuiltInStrings() {
        val server = startTestServer()
        // Resetting loaded lets StringResources load again from this test's server, and awaitMain
        // idles the main looper until the translation appears, failing after 10 s.
        StringResources.loaded = false
        val translated = "The shop can't be reached just now."
        awaitMain { StringResources.getString(R.string.error_connection) == translated }

        assertEquals("5 mins.", StringResources.getPlural(R.string.plurals_minutes_zero, 5).format(5))
        assertEquals("1 min.", StringResources.getPlural(R.string.plurals_minutes_zero, 1).format(1))
        assertEquals("2 hours", StringResources.getPlural(R.string.plurals_hours_zero, 2).format(2))
        server.stop()
    }
}
