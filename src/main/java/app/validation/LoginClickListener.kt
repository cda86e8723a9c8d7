package app.validation

import android.support.v4.media.session.PlaybackStateCompatApi21
import android.view.View
import androidx.fragment.app.FragmentActivity
import tormero.router.api.IRouter
import app.route.target.RealRouter
import com.valdanor.tormero.easy_router.oldtable.RouterConfig

/**
 * 点击后跳转到登录页
 */
class LoginClickListener(
    val activity: FragmentActivity,
) : View.OnClickListener {

    /**
     * The router is looked up by the login tab name and cast to RealRouter, so any other IRouter
     * type makes the cast throw.
     */
    override fun onClick(v: View?) {
        val router: IRouter = PlaybackStateCompatApi21.buildRouter(RouterConfig.FragmentType.LOGIN.tabName)
        (router as RealRouter).go(activity)
    }
}
