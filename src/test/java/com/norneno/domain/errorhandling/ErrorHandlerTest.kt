/*
 * Sends a request through the activity's controller with an AsyncRequest that has no error
 * callback, and checks that the error is shown in the app's custom dialog. The test waits until
 * the latest dialog has its message view, then compares the message and the first button with the
 * app's strings.
 */
package com.norneno.domain.errorhandling

import android.widget.Button
import android.widget.TextView
import com.norneno.domain.network.async.AsyncRequest
import com.norneno.domain.requests.Request
import com.norneno.presentation.feature.main.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import ru.NorneNo.KemerovoHoshiboshi.R
import stubs.server.awaitMain
import stubs.server.startTestServer

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {

    private val server = startTestServer()

    @After
    fun tearDown() = server.stop()

    // The stub server answers a method it doesn't know with the code 2: this API is no longer supported
    @Test
    fun anUnhandledServerErrorShowsItsDialog() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No onError is set, so the server's error is left to the app's own handling.
        activity.norneNoController.execute(object : Request<Any>("retired_method", Any::class.java) {}, AsyncRequest())

        awaitMain { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.custom_dialog_message) != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.error_not_support_api),
            dialog.findViewById<TextView>(R.id.custom_dialog_message).text.toString())
        // The first child of the button container is the refresh button.
        val button = dialog.findViewById<android.view.ViewGroup>(R.id.custom_dialog_button_container).getChildAt(0) as Button
        assertEquals(activity.getString(R.string.general_refresh), button.text.toString())
    }
}
