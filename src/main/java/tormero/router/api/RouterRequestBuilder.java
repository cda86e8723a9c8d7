/*
 * Base router builder that gathers request parameters fluently; with and addCode return this for
 * chaining, and each go call here only applies the not-show-same-page option, switching the route
 * mode to CHECK_CURRENT_PAGE when the URI's query value is "1".
 */
package tormero.router.api;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.valdanor.tormero.easy_router.entity.RouteMode;

public abstract class RouterRequestBuilder implements IRouter {

    public RouterRequestParams request = new RouterRequestParams();

    public final void applyNoShowParam() {
        Uri uri = request.uri;
        // Without a URI the mode keeps its current value, STANDARD by default.
        if (uri == null) {
            return;
        }
        String code = uri.getQueryParameter("pdd_router_common_param_notshow_same_page");
        // Any other value or a missing parameter leaves the mode as it was; calling equals on the
        // literal handles a null result.
        if ("1".equals(code)) {
            request.mode = RouteMode.CHECK_CURRENT_PAGE;
        }
    }

    public IRouter addCode(int code) {
        request.flags.add(code);
        return this;
    }

    @Override
    public void go(Context context) {
        applyNoShowParam();
    }

    @Override
    public void go(Fragment fragment) {
        applyNoShowParam();
    }

    @Override
    public IRouter with(Bundle bundle) {
        request.bundle = bundle;
        return this;
    }
}
