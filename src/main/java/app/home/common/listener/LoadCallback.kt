package app.home.common.listener

/**
 * Reports the end of a suggestion load (onFinished) and a search to run (onSearch); the keyword may be null.
 */
interface LoadCallback {
    fun onFinished()

    fun onSearch(keyword: String?)
}
