package app.home.common.listener

/**
 * Reports the end of a load; onError may receive a null message.
 */
interface LoadCallback {
    fun onFinished()

    fun onError(message: String?)
}
