/*
 * Gives empty defaults for start, background and exit; subclasses must still implement onAppFront.
 */
package app.lifecycle

/**
 * App 生命周期回调适配器，避免子类每次都需要实现所有方法
 */
abstract class AppLifecycleAdapter : AppStateListener {
    override fun onAppStart() {}
    override fun onAppBackground() {}
    override fun onAppExit() {}
}
