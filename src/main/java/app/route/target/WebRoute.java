/*
 * Opens a web page. routeTo strips router parameters from request.uri and returns early in
 * CHECK_CURRENT_PAGE mode when isCurrent finds the page already showing. Otherwise it starts a new
 * page through PlaybackStateCompatApi21 with a ForwardProps from getForwardProps. getProps picks
 * the props string by priority: request.path first, then the ForwardProps stored in the bundle
 * under EXTRA_KEY_PROPS, then an empty JSON object. Unlike NativeRoute, no extras bundle is built
 * here; every start call passes null extras.
 */
package app.route.target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tormero.router.api.RouterRequestBuilder;
import tormero.router.api.RouterRequestParams;
import app.route.authority.RouteTarget;
import app.route.props.ForwardProps;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.easy_router.entity.RouteMode;
import com.valdanor.tormero.easy_router.oldtable.RouterConfig;
import com.valdanor.pinduoduo.activity.stack.ActivityStack;

import java.util.List;

import org.json.JSONObject;

/**
 * Routes to a web page: the request uri goes through stripRouterParams, then is sent with type
 * "web" and the props from getProps.
 */
public class WebRoute extends RouterRequestBuilder {

    @Override
    public void go(Context origin) {
        // applyNoShowParam is called before routeTo so its effect on request is in place when
        // routeTo reads it.
        applyNoShowParam();
        routeTo(origin);
    }

    @Override
    public void go(Fragment fragment) {
        applyNoShowParam();
        routeTo(fragment);
    }

    private void routeTo(Object context) {
        // getProps strips request.uri again on its own, so the url and the props are both derived
        // from the same request uri.
        Uri handledUri = PlaybackStateCompatApi21.stripRouterParams(request.uri);

        // The check runs before the request-code branch, so it covers starts with and without a
        // result.
        if (request.mode == RouteMode.CHECK_CURRENT_PAGE && isCurrent(handledUri)) {
            Logger.i("EasyHttp", "The current page is already the target page");
            return;
        }

        // A non-zero type is passed on together with the flags; with zero, startNewPage gets
        // neither and both extra arguments are null.
        if (request.type != 0) {
            if (context instanceof Fragment) {
                Fragment fragment = (Fragment) context;
                PlaybackStateCompatApi21.startNewPageForFragmentResult(
                        fragment,
                        request.type,
                        getForwardProps(handledUri.toString()),
                        null,
                        request.flags
                );
            } else {
                Context ctx = (Context) context;
                ForwardProps forwardProps = getForwardProps(handledUri.toString());
                // A null Context means nothing is started and nothing is logged.
                if (ctx != null) {
                    PlaybackStateCompatApi21.startNewPageForResult(
                            ctx,
                            request.type,
                            forwardProps,
                            null,
                            request.flags
                    );
                }
            }
        } else {
            if (context instanceof Fragment) {
                Fragment fragment = (Fragment) context;
                // A fragment not attached to a host returns null here, so the page is silently not
                // opened.
                Context fragmentContext = fragment.getContext();
                ForwardProps forwardProps = getForwardProps(handledUri.toString());
                if (fragmentContext != null) {
                    PlaybackStateCompatApi21.startNewPage(
                            fragmentContext,
                            forwardProps,
                            null,
                            null
                    );
                }
            } else {
                Context ctx = (Context) context;
                ForwardProps forwardProps = getForwardProps(handledUri.toString());
                if (ctx != null) {
                    PlaybackStateCompatApi21.startNewPage(
                            ctx,
                            forwardProps,
                            null,
                            null
                    );
                }
            }
        }
    }

    private ForwardProps getForwardProps(String url) {
        // The url is the stripped request uri; if that string is empty, the constructor leaves url
        // null.
        ForwardProps props = new ForwardProps(url);
        props.type = "web";
        props.props = getProps();
        return props;
    }

    /**
     * True only when the top activity's raw_uri equals the PDD_NEW_PAGE tab name and its last
     * fragment is tagged WEB, implements RouteTarget, and has the same url as the target once both
     * go through stripUriQuery.
     */
    private boolean isCurrent(Uri uri) {
        Activity currentActivity = ActivityStack.getInstance().getTopActivity();

        String targetPageUrl = uri.toString();

        boolean isCurrentPage = false;

        // A missing top activity, intent or extras bundle, or an empty target url, leaves the
        // result false.
        if (currentActivity != null && currentActivity.getIntent() != null && currentActivity.getIntent().getExtras() != null) {
            if (!TextUtils.isEmpty(targetPageUrl)) {
                Intent intent = currentActivity.getIntent();
                Bundle extra = intent.getExtras();
                String currentPageUrl = extra.getString("raw_uri", "");
                if (currentPageUrl.equals(RouterConfig.FragmentType.PDD_NEW_PAGE.tabName) &&
                        ((FragmentActivity) currentActivity).getSupportFragmentManager() != null) {
                    // Only the last fragment in the manager's list is checked, not the whole
                    // stack.
                    List<Fragment> fragmentList = ((FragmentActivity) currentActivity).getSupportFragmentManager().getFragments();
                    int fragmentSize = fragmentList.size();
                    Fragment webFragment = null;
                    if (fragmentSize >= 1) {
                        webFragment = fragmentList.get(fragmentSize - 1);
                    }
                    if (webFragment != null) {
                        String webFragmentTag = webFragment.getTag();
                        if (RouterConfig.FragmentType.WEB.tabName.equals(webFragmentTag)) {
                            if (webFragment instanceof RouteTarget) {
                                RouteTarget targetFragment = (RouteTarget) webFragment;
                                String fragmentPageUrl = targetFragment.getUrl();
                                // Both urls go through the same stripping, so only the parts it
                                // keeps decide the match.
                                fragmentPageUrl = PlaybackStateCompatApi21.stripUriQuery(fragmentPageUrl);
                                targetPageUrl = PlaybackStateCompatApi21.stripUriQuery(targetPageUrl);
                                isCurrentPage = fragmentPageUrl.equals(targetPageUrl);
                            }
                        }
                    }
                }
            }
        }

        return isCurrentPage;
    }

    private String getProps() {
        Uri uri = PlaybackStateCompatApi21.stripRouterParams(request.uri);
        String hideNativeBar = uri.getQueryParameter("hideNaviBar");
        boolean hideNavigationBar = false;
        if (hideNativeBar != null) {
            hideNavigationBar = hideNativeBar.equals("1");
        }

        // The local name refers to the same request object as the field.
        RouterRequestParams request = this.request;
        String extraProps = request.path;
        // Only null is skipped, so an empty path string is returned as the props.
        if (extraProps != null) {
            return extraProps;
        }

        Bundle extras = request.bundle;
        if (extras != null && extras.containsKey("EXTRA_KEY_PROPS")) {
            // The bundle value is cast to ForwardProps, and its props field is returned even when
            // it is null.
            ForwardProps fw = (ForwardProps) this.request.bundle.get("EXTRA_KEY_PROPS");
            return fw.props;
        }

        uri.toString();
        // When no other source gives props, the result is the string "{}".
        return new JSONObject().toString();
    }
}
