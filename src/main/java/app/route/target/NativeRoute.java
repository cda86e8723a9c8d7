/*
 * Routes a request to a native screen. The uri path, with any #fragment part appended, goes
 * through trimSlashes and is looked up in Router, first as a fragment and then as an activity
 * intent. A fragment match is opened through PlaybackStateCompatApi21 with a ForwardProps whose
 * type is that path. Otherwise the intent is started from the Fragment, Activity or plain Context
 * the caller passed. Both ways carry extras from buildExtras, and both go overloads call
 * applyNoShowParam before routeTo reads the request.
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
import app.route.props.ForwardProps;
import app.util.StringHelper;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.easy_router.entity.RouteMode;
import com.valdanor.pinduoduo.activity.stack.ActivityStack;
import com.valdanor.router.Router;

import java.util.Date;
import java.util.List;

public class NativeRoute extends RouterRequestBuilder {

    @Override
    public void go(Context origin) {
        applyNoShowParam();
        routeTo(origin);
    }

    @Override
    public void go(Fragment fragment) {
        applyNoShowParam();
        routeTo(fragment);
    }

    /**
     * context is either a Context or a Fragment, since the two go overloads are the only callers.
     */
    private void routeTo(Object context) {
        Uri routeUri = request.uri;
        if (routeUri == null) {
            Logger.e("EasyNative", "uri == null, return");
            return;
        }
        String rawPath = routeUri.getPath();
        // Example: a uri with path "/goods/detail" and fragment "top" yields rawPath
        // "/goods/detail#top" before trimming.
        if (!TextUtils.isEmpty(routeUri.getFragment())) {
            rawPath = StringHelper.joinTwo(rawPath, "#").append(routeUri.getFragment()).toString();
        }
        Fragment fragment = (Fragment) Router.build(PlaybackStateCompatApi21.trimSlashes(rawPath)).getFragment(context);

        // request.type is used as the request code, and 0 means no result is expected.
        int requestCode = request.type;
        if (fragment == null) {
            Intent intent = Router.build(PlaybackStateCompatApi21.trimSlashes(rawPath)).getIntent(context);
            if (intent == null) {
                Logger.i("EasyNative", "realGo, getIntent == null, path = $s", rawPath);
                return;
            }
            Bundle b = buildExtras(routeUri);
            intent.putExtras(b);
            List<Integer> flags = request.flags;
            if (flags != null) {
                // Each flag is added on top of the intent's existing flags.
                for (Integer flag : flags) {
                    intent.addFlags(flag);
                }
            }
            if (requestCode != 0) {
                if (context instanceof Fragment) {
                    ((Fragment) context).startActivityForResult(intent, requestCode);
                } else if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } else {
                    // A Context that is not an Activity has no task and no startActivityForResult,
                    // so the request code is dropped and the activity is started in a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Context) context).startActivity(intent);
                }
            } else {
                if (context instanceof Fragment) {
                    ((Fragment) context).startActivity(intent);
                } else if (context instanceof Activity) {
                    ((Activity) context).startActivity(intent);
                    // Only the Activity branch logs this start time.
                    Logger.i("knockActivityTime", "startTime=%s", new Date(System.currentTimeMillis()));
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ((Context) context).startActivity(intent);
                }
            }
        } else {
            // The current-page check applies only to fragment routes; intent routes always start.
            if (request.mode == RouteMode.CHECK_CURRENT_PAGE && isCurrentNativePage(PlaybackStateCompatApi21.trimSlashes(rawPath))) {
                Logger.i("EasyNative", "This is the target page, no need to route.");
                return;
            }
            // The empty url leaves url null, so the page is identified only by type, which holds
            // the trimmed path.
            ForwardProps forwardProps = new ForwardProps("");
            forwardProps.type = PlaybackStateCompatApi21.trimSlashes(rawPath);
            if (requestCode != 0) {
                if (context instanceof Fragment) {
                    PlaybackStateCompatApi21.startNewPageForFragmentResult(
                            (Fragment) context,
                            requestCode,
                            forwardProps,
                            buildExtras(routeUri),
                            request.flags
                    );
                } else {
                    PlaybackStateCompatApi21.startNewPageForResult(
                            (Context) context,
                            requestCode,
                            forwardProps,
                            buildExtras(routeUri),
                            request.flags
                    );
                }
            } else {
                if (context instanceof Fragment) {
                    // Unlike the for-result branch, this passes the fragment's Context rather than
                    // the fragment itself.
                    PlaybackStateCompatApi21.startNewPage(((Fragment) context).getContext(), forwardProps, buildExtras(routeUri), request.flags);
                } else {
                    PlaybackStateCompatApi21.startNewPage((Context) context, forwardProps, buildExtras(routeUri), request.flags);
                }
            }
        }
    }

    /**
     * Reuses request.bundle when one is set, so query parameters are written into that same bundle
     * and overwrite any entry with the same key. For a repeated key, getQueryParameter returns the
     * first value, so "?id=5&id=6" stores id "5". All values are stored as strings.
     */
    private Bundle buildExtras(Uri routeUri) {
        Bundle b = request.bundle;
        if (b == null) {
            b = new Bundle();
        }
        for (String key : routeUri.getQueryParameterNames()) {
            b.putString(key, routeUri.getQueryParameter(key));
        }
        return b;
    }

    /**
     * Returns true when the top activity was opened with a raw_uri extra equal to path, or,
     * failing that, when the name of the newest back-stack entry of its support fragment manager
     * equals path.
     */
    private boolean isCurrentNativePage(String path) {
        if (path == null) {
            Logger.i("UIRouter", "isCurrentNativePage,path = null");
            return false;
        }
        boolean isCurrent = false;
        Activity currentActivity = ActivityStack.getInstance().getTopActivity();
        if (currentActivity != null) {
            Bundle bundle = null;
            Intent intentExtras = currentActivity.getIntent();
            if (intentExtras != null) {
                bundle = intentExtras.getExtras();
            }
            // A missing raw_uri compares as "", so it can only match an empty path.
            if (bundle != null && bundle.getString("raw_uri", "").equals(path)) {
                isCurrent = true;
            } else if (currentActivity instanceof FragmentActivity) {
                FragmentActivity fa = (FragmentActivity) currentActivity;
                if (fa.getSupportFragmentManager() != null) {
                    int fragmentCount = fa.getSupportFragmentManager().getBackStackEntryCount();
                    if (fragmentCount >= 1) {
                        String lastTagName = fa.getSupportFragmentManager().getBackStackEntryAt(fragmentCount - 1).getName();
                        // An unnamed back-stack entry leaves isCurrent false.
                        if (!TextUtils.isEmpty(lastTagName)) {
                            isCurrent = lastTagName.equals(path);
                        }
                    }
                }
            }
        }
        return isCurrent;
    }
}
