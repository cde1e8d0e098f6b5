/*
 * A stand-in for the shop's server: the about screen's data (see StubServer).
 */
package stubs.server

val aboutMethods: Map<String, Handler> = mapOf(
    // The about data of the request's branch ("about" by branch id), or the error 14 (location not found)
    "about" to { body, state ->
        dataAnswer(state.getAsJsonObject("about")[body["branch_id"]?.asString ?: ""] ?: throw StubError(14, "Location not found"))
    }
)
