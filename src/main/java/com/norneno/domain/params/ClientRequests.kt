package com.norneno.domain.params

import app.location.SessionHolder
import com.google.gson.JsonObject
import com.norneno.data.ws.response.ClientResponse
import com.norneno.domain.requests.Request

// The signed-in client's data, kept by SessionHolder
class UserLoadRequest : Request<ClientResponse>("client", ClientResponse::class.java) {
    /**
     * The answer's client replaces the one the session holds.
     */
    override fun save(answer: ClientResponse) = SessionHolder.setClient(answer.data)
}

// The client's name and birthday (dd.MM.yyyy), which the server takes once
class BirthdayRequest(private val name: String, private val birthday: String?) :
    Request<ClientResponse>("client/birthday", ClientResponse::class.java) {

    override fun params() = JsonObject().apply {
        addProperty("name", name)
        // A null birthday is sent as a JSON null beside the name.
        addProperty("birthday", birthday)
    }

    /**
     * As with loading, the client the server answers with becomes the session's client.
     */
    override fun save(answer: ClientResponse) = SessionHolder.setClient(answer.data)
}

// Ends the session on the server
class LogoutRequest : Request<ClientResponse>("logout", ClientResponse::class.java)
