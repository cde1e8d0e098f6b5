package app.client.events

// The screens that are started, to which app-wide events are delivered
object EventBus {

    private val subscribers = mutableSetOf<Any>()

    fun register(subscriber: Any) {
        subscribers.add(subscriber)
    }

    fun unregister(subscriber: Any) {
        subscribers.remove(subscriber)
    }
}
