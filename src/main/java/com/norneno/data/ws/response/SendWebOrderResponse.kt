package com.norneno.data.ws.response

import com.google.gson.annotations.SerializedName

// A web order's payment transaction and its status (ListUtils)
class SendWebOrderResponse : BaseResponse<SendWebOrderResponse.Transaction>() {
    class Transaction(@SerializedName("transaction_id") val transactionId: String?, val status: String?)

    fun getTransactionId(): String = data?.transactionId.orEmpty()
}
