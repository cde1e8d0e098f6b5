/*
 * Reads error answers from JSON with Gson into BaseResponse and passes them to
 * ExceptionMapper.toException. It then checks that each error code gives its own exception type
 * with the fields taken from the answer.
 */
package com.norneno.domain.errors

import com.google.gson.Gson
import com.norneno.data.ws.response.BaseResponse
import com.norneno.domain.exception.FoodNotStockException
import com.norneno.domain.exception.LimitIntervalException
import com.norneno.domain.exception.ServerException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.startTestServer

@RunWith(RobolectricTestRunner::class)
class ExceptionMapperTest {

    // StringResources loads the translations from the test server
    private val server = startTestServer()

    @After
    fun stopServer() = server.stop()

    private fun map(json: String) = ExceptionMapper.toException(Gson().fromJson(json, BaseResponse::class.java))

    @Test
    fun errorCodesBecomeTheirExceptions() {
        val limit = map("""{"error": {"code": 18}, "seconds": "7200"}""") as LimitIntervalException
        // 7200 seconds is 2 hours, which the message spells out with translated text.
        assertEquals("Too many attempts. Try again in 2 hours.", limit.message)

        val stock = map("""{"error": {"code": 25}, "name": "Tea", "stock_count": 2, "need_count": 5}""") as FoodNotStockException
        // The name and the stock_count and need_count fields beside the error are carried into the
        // exception.
        assertEquals(listOf<Any?>("Tea", 2, 5), listOf(stock.name, stock.stockCount, stock.needCount))

        val other = map("""{"error": {"code": 99, "message": "Closed for stocktaking"}}""") as ServerException
        // A code with no exception of its own becomes a ServerException carrying the server's
        // message.
        assertEquals("Closed for stocktaking", other.message)
    }
}
