/*
 * Turns a request URI into a concrete route and launches it. A URI without a scheme is first
 * wrapped through RouteUrl as a web-component or native route. Every registered PathRewriter may
 * then rewrite the string, and the result selects a WebRoute, NativeRoute or ComponentRoute, which
 * receives this request's data. Both go overloads run that build and do nothing when it yields
 * null.
 */
package app.route.target

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.fragment.app.Fragment
import com.valdanor.core.log.Logger
import com.valdanor.tormero.easy_router.entity.AuthorityType
import tormero.router.api.IRouter
import tormero.router.api.RouterRequestBuilder
import tormero.router.rewrite.PathRewriter
import app.route.authority.RouteUrl
import java.util.LinkedList

class RealRouter : RouterRequestBuilder() {

    companion object {
        /**
         * Shared by all instances. Rewriters run in list order, each receiving the previous one's
         * output, so the order they are registered in matters.
         */
        @JvmField
        val interceptors: MutableList<PathRewriter> = LinkedList()
    }

    fun buildRouter(target: Any?): IRouter? {
        if (request.uri == null) {
            Logger.e(
                "jinbao.RealRouter",
                "makeRouter, routeRequest.uri == null, return"
            )
            return null
        }
        var path: String? = request.uri.toString()
        if (TextUtils.isEmpty(path)) {
            path = ""
        } else {
            val uri = Uri.parse(path)
            // No scheme counts as a short link. A path ending in .html, such as shop/item.html,
            // becomes a component route with the web segment; anything else becomes a native
            // route. The final string is whatever RouteUrl.toString yields.
            if (uri.scheme == null) {
                //短链
                Logger.i("jinbao.RealRouter", "build, is short chain, path = %s", path)
                if (uri.path?.endsWith(".html") == true) {
                    //h5
                    val routeUrl = RouteUrl()
                    routeUrl.authorityType = AuthorityType.COMPONENT
                    routeUrl.segment = "com.valdanor.tormero.web"
                    routeUrl.path = path
                    path = routeUrl.toString()
                } else {
                    //原生
                    val routeUrl = RouteUrl()
                    routeUrl.authorityType = AuthorityType.NATIVE
                    routeUrl.path = path
                    path = routeUrl.toString()
                }
            } else {
                Logger.i("jinbao.RealRouter", "build, is long chain, path=%s", path)
            }

        }

        // Rewriting is skipped for an empty path, which then fails the blank check below.
        if (!TextUtils.isEmpty(path)) {
            for (p in interceptors) {
                path = p.rewritePath(target, path)
            }
        }
        Logger.i("jinbao.RealRouter", "build, new path=%s", path)

        if (path.isNullOrBlank()) {
            Logger.i("jinbao.RealRouter", "makeRouter, url.isNullOrBlank, return")
            return null
        }
        // NativeRoute is the fallback. It stays for any scheme other than http, https or
        // exampleapp, and for exampleapp hosts other than the two listed.
        var router: RouterRequestBuilder = NativeRoute()
        var mUri = Uri.parse(path)
        if (URLUtil.isHttpUrl(path) || URLUtil.isHttpsUrl(path)) {
            router = WebRoute()
        } else if (mUri.scheme == "exampleapp") {
            val authority = mUri.host
            if (authority == "exampleapp.example") {
                router = NativeRoute()
            } else if (authority == "exampleappcomponent.example") {
                router = ComponentRoute()
            }
        }
        if (mUri == null) {
            Logger.i("jinbao.RealRouter", "wrapRouteData, iRouter == null || uri == null")
            return router
        }
        // The chosen route gets the rewritten URI but the original path, bundle, type, mode,
        // forceNew and flags.
        router.request.uri = mUri
        router.request.bundle = request.bundle
        router.request.type = request.type
        router.request.path = request.path
        router.request.mode = request.mode
        router.request.forceNew = request.forceNew
        for (flag in request.flags) {
            router.addCode(flag)
        }
        return router
    }

    override fun go(context: Context?) {
        buildRouter(context)?.go(context)
    }

    override fun go(fragment: Fragment?) {
        buildRouter(fragment)?.go(fragment)
    }


}
