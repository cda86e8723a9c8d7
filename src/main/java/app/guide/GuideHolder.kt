/*
 * Holds one guide step's id, container, position, total and callback. It also keeps views that are
 * filled in later and a small-screen flag that is computed once, at construction.
 */
package app.guide

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valdanor.pinduoduo.basekit.util.ScreenUtil
import com.valdanor.pinduoduo.command_center.internal.CommandCommands

/**
 * 引导持有者
 * 存储当前引导的状态信息
 */
class GuideHolder(
    val guideId: Int,
    val container: ViewGroup,
    val step: Int,
    val total: Int,
    val guideInterface: GuideCallback
) {
    var rootView: View? = null
    var textView: TextView? = null
    var tipView: View? = null
    var isSmallScreen: Boolean = false

    init {
        // 屏幕宽度小于360dp或小于1080px视为小屏
        val screenWidthDp = ScreenUtil.screenWidth() / CommandCommands.application.resources.displayMetrics.density
        // Example: 720 px at density 2 is 360 dp, which is not under 360, but it is under 1080 px,
        // so the screen counts as small.
        isSmallScreen = screenWidthDp < 360 || ScreenUtil.screenWidth() < 1080
    }
}
