package base.core.module.network.listener

/**
 * Result of an asynchronous API call: exactly one of the two is called.
 */
interface ApiEventListener<T> {
    fun onSuccess(data: T)

    /**
     * message may be null; code is the only field that is always given.
     */
    fun onError(code: Int, message: String?)
}
