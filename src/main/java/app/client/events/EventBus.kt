package app.client.events

// The app-wide event bus the started screens register with: no screen posts or receives an event yet
object EventBus {

    fun register(@Suppress("UNUSED_PARAMETER") subscriber: Any) {}

    fun unregister(@Suppress("UNUSED_PARAMETER") subscriber: Any) {}
}
