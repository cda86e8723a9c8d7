/*
 * Callbacks for app start, background, foreground and exit transitions.
 */
package app.lifecycle

/**
 * App 生命周期监听接口
 */
interface AppStateListener {
    fun onAppStart()
    fun onAppBackground()
    fun onAppFront()
    fun onAppExit()
}
