/*
 * Callback that receives two integers in a single onPair call.
 */
package app.callback

interface IntPairListener {
    fun onPair(first: Int, second: Int)
}
