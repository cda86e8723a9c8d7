package app.home.common.listener

/**
 * Reports the end of a load; onError may receive a null keyword.
 */
interface LoadCallback {
    fun onFinished()

    fun onError(keyword: String?)
}
