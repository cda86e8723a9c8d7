/*
 * Hands one result of type T, which may be null, to onResult.
 */
package app.home.common.listener

interface ResultCallback<T> {
    fun onResult(data: T?)
}
