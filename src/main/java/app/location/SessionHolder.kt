/*
 * Keeps the session string and the client, as JSON, in "session_pref". Setting the session to null
 * also removes the saved client.
 */
package app.location

import com.norneno.data.dto.User

// The signed-in client's session and data
object SessionHolder : PrefsStore() {

    override fun getPrefName(): String = "session_pref"

    fun getSession(): String? = getString("session", null)

    fun setSession(session: String?) {
        saveValue("session", session)
        if (session == null) setClient(null)
    }

    fun getClient(): User? = getValue("client", User::class.java)

    fun setClient(client: User?) = saveValue("client", serialize(client))
}
