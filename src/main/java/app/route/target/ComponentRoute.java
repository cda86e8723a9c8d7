package app.route.target;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import java.util.List;

import app.network.config.UrlConfigDelegate;

/**
 * Routes to a page of a web component, an address like
 * exampleapp://exampleappcomponent.example/com.valdanor.tormero.web/mobile/a.html: the first path
 * segment names the component and the rest is the page, which the H5 portal serves. The page's
 * web address, with the query and fragment kept, then goes on as a web route.
 */
public class ComponentRoute extends WebRoute {

    @Override
    public void go(Context origin) {
        // The address is rewritten in request before the web route reads it.
        toPageAddress();
        super.go(origin);
    }

    @Override
    public void go(Fragment fragment) {
        toPageAddress();
        super.go(fragment);
    }

    private void toPageAddress() {
        Uri uri = request.uri;
        if (uri == null) {
            return;
        }
        List<String> segments = uri.getPathSegments();
        // Drops the first segment, the component name. Example: /com.x.web/mobile/a.html gives
        // mobile/a.html; with no segments, min keeps the sublist empty and the page is "".
        String page = TextUtils.join("/", segments.subList(Math.min(1, segments.size()), segments.size()));
        // The page is appended to the gateway address as it is, so that address has to end in a
        // slash. The query and fragment are copied still encoded, so they are not encoded a second
        // time.
        request.uri = Uri.parse(UrlConfigDelegate.INSTANCE.getGatewayIps() + page).buildUpon()
                .encodedQuery(uri.getEncodedQuery())
                .encodedFragment(uri.getEncodedFragment())
                .build();
    }
}
