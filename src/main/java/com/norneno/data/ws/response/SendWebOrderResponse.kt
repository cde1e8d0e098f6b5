package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName
import com.norneno.data.dto.message.MessageSettings
import com.norneno.data.dto.payment.D3S

// A web order's payment transaction and its status (TransactionCheckRequest); a Google Pay one may ask for the bank's 3-D Secure page
class SendWebOrderResponse : BaseResponse<SendWebOrderResponse.Transaction>() {
    /**
     * Every field may be null. The JSON key 3ds maps to d3s.
     */
    class Transaction(
        @SerializedName("transaction_id") val transactionId: String?,
        val status: String?,
        @SerializedName("message_settings") val messageSettings: MessageSettings?,
        @SerializedName("3ds") val d3s: D3S?
    )

    /**
     * Empty when data or the id is missing, and GooglePayOrderHandler treats empty as no
     * transaction.
     */
    fun getTransactionId(): String = data?.transactionId.orEmpty()

    fun getMessageSettings(): MessageSettings? = data?.messageSettings
}

// A sent order (SendOrderRequest): its id and the texts of its thank-you message
class SendOrderResponse : BaseResponse<SendOrderResponse.Order>() {
    class Order(@SerializedName("order_id") val orderId: String?, @SerializedName("message_settings") val messageSettings: MessageSettings?)

    /**
     * No data, or data without order_id, counts as an error.
     */
    val isError: Boolean get() = data?.orderId == null

    fun getMessageSettings(): MessageSettings? = data?.messageSettings
}
