/*
 * Status codes and the payload sent to JS when the app moves between foreground and background.
 */
package app.jsapi.lifecycle

internal const val LIFECYCLE_STATUS_FRONT = 2
internal const val LIFECYCLE_STATUS_BACKGROUND = 1

class LifecycleEvent(
// 1 指的是进入后台
// 2 指的是进入前台
       val status: Int
)
