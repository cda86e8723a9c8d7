/*
 * Builds a route string from the exampleapp scheme, a host picked by authorityType, and optional
 * segment and path parts.
 */
package app.route.authority;

import android.text.TextUtils;

import app.util.StringHelper;
import com.valdanor.tormero.easy_router.entity.AuthorityType;

public final class RouteUrl {

    public String path;
    public String segment;
    public AuthorityType authorityType;

    @Override
    public String toString() {
        String urlStr = "exampleapp";
        if (TextUtils.isEmpty(urlStr)) {
            urlStr = "";
        }

        String authority = "exampleapp.example";
        // COMPONENT selects the component host; any other value, null included, keeps the default
        // host.
        if (authorityType == AuthorityType.COMPONENT) {
            authority = "exampleappcomponent.example";
        }
        String segment = TextUtils.isEmpty(this.segment) ? "" : this.segment;
        String param  = TextUtils.isEmpty(this.path) ? "" : this.path;
        urlStr = urlStr + "://" + authority;
        if (!TextUtils.isEmpty(segment)) {
            urlStr = StringHelper.concatThree(urlStr, "/",  segment);
        }
        if (param.startsWith("/")) {
            return StringHelper.builderFrom(urlStr).append(param).toString();
        } else {
            return StringHelper.joinTwo(urlStr, "/").append(param).toString();
        }
    }
}
