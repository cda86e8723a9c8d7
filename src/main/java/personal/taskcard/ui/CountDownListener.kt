/*
 * Callback contract for countdown updates: remaining hours and minutes on each tick, then
 * completion.
 */
package personal.taskcard.ui

interface CountDownListener {
    fun onTick(hours: Long, minutes: Long)
    fun onFinish()
}
