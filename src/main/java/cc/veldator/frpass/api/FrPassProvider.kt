package cc.veldator.frpass.api

/**
 * Static accessor: other plugins grab the API here instead of
 * touching plugin internals.
 */
object FrPassProvider {

    /**
     * Volatile so that an instance registered on one thread is seen by other threads calling get
     * or isAvailable.
     */
    @Volatile
    private var api: FrPassAPI? = null

    /** Returns true once an API instance has been registered. */
    @JvmStatic
    fun isAvailable(): Boolean = api != null

    /**
     * Returns the public API. Throws [IllegalStateException] if no API
     * has been registered yet — check [isAvailable] first.
     */
    @JvmStatic
    fun get(): FrPassAPI =
        api ?: throw IllegalStateException("FrPassAPI is not initialized yet!")

    /** Registers the API instance. */
    @JvmStatic
    fun register(api: FrPassAPI) {
        this.api = api
    }

    /** Clears the registered API instance. */
    internal fun unregister() {
        // Internal, so only this module can clear the API. After this, get throws again.
        this.api = null
    }
}
