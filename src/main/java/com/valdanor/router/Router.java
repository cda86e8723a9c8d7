package com.valdanor.router;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valdanor.router.matcher.AbsExplicitMatcher;
import com.valdanor.router.matcher.Matcher;
import com.valdanor.router.util.RLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a route name, with an optional query, to the page or service registered under it:
 * an Intent for an activity, a new instance for a fragment, one shared instance for a service.
 * The query parameters go to the page as extras.
 */
public class Router {
    /**
     * Route name to class name: the services of ServiceHub and the pages that carry @Route.
     */
    public static final TypeNodeMap routeTable = new TypeNodeMap(32);
    private static final Map<String, Object> services = new HashMap<>();

    private static final Matcher matcher = new AbsExplicitMatcher(0) {
        @Override
        public boolean match(@NonNull Context context, @NonNull Uri uri, @Nullable String route,
                             @NonNull RouteRequest routeRequest) {
            if (route == null || !routeTable.containsKey(route)) {
                return false;
            }
            parseParams(uri, routeRequest);
            return true;
        }
    };

    static {
        for (Map.Entry<String, String> service : ServiceHub.mRouteServiceTable.entrySet()) {
            routeTable.put(service.getKey(), service.getValue());
        }
        routeTable.put("splash", "com.valdanor.tormero.ui.SplashActivity");
        routeTable.put("main_frame_tab", "com.valdanor.tormero.ui.MainActivity");
        routeTable.put("mms_pdd_new_page", "com.valdanor.tormero.ui.NewPageActivity");
        routeTable.put("full_screen_page", "com.valdanor.tormero.ui.NewPageActivity");
        routeTable.put("debug", "com.valdanor.tormero.debug.ui.DebugActivity");
        routeTable.put("load_more", "com.valdanor.tormero.home.ui.LoadMoreActivity");
        routeTable.put("top_goods", "com.valdanor.tormero.home.ui.TopGoodsActivity");
        routeTable.put("login", "com.valdanor.tormero.user.ui.UserHostActivity");
        routeTable.put("personal_about", "com.valdanor.tormero.personal.ui.PersonalAboutActivity");
        routeTable.put("media_browser", "com.valdanor.tormero.media.browser.MediaBrowserActivity");
        routeTable.put("new_user_guide", "com.valdanor.tormero.new_user_guide.NewUserGuideFragment");
    }

    private final RouteRequest request;

    private Router(@Nullable String path) {
        request = new RouteRequest(Uri.parse(path == null ? "" : path));
    }

    @NonNull
    public static Router build(@Nullable String path) {
        return new Router(path);
    }

    public static boolean hasRoute(@Nullable String route) {
        return route != null && routeTable.containsKey(route);
    }

    /**
     * The route name is the address without its query.
     */
    private static String routeOf(Uri uri) {
        String address = uri.toString();
        int query = address.indexOf('?');
        return query < 0 ? address : address.substring(0, query);
    }

    @Nullable
    private Object generate(@Nullable Object source) {
        Context context = source instanceof Fragment ? ((Fragment) source).getContext()
                : source instanceof Context ? (Context) source : null;
        Uri uri = request.getUri();
        String route = routeOf(uri);
        if (context == null || !matcher.match(context, uri, route, request)) {
            RLog.i("no route for " + uri);
            return null;
        }
        try {
            return matcher.generate(context, uri, Class.forName(routeTable.get(route)));
        } catch (ClassNotFoundException e) {
            RLog.e(e);
            return null;
        }
    }

    /**
     * A new instance of the fragment registered for the route, with the extras as arguments, or
     * null when the route is unknown or is not a fragment.
     */
    public Object getFragment(@Nullable Object source) {
        Object page = generate(source);
        if (page instanceof Fragment) {
            ((Fragment) page).setArguments(request.getExtras());
        } else if (page instanceof android.app.Fragment) {
            ((android.app.Fragment) page).setArguments(request.getExtras());
        } else {
            return null;
        }
        return page;
    }

    /**
     * An Intent for the activity registered for the route, with the extras, or null when the
     * route is unknown or is not an activity.
     */
    public Intent getIntent(@Nullable Object source) {
        Object page = generate(source);
        if (!(page instanceof Intent)) {
            return null;
        }
        Intent intent = (Intent) page;
        if (request.getExtras() != null) {
            intent.putExtras(request.getExtras());
        }
        return intent;
    }

    public void go(@Nullable Context context) {
        Intent intent = getIntent(context);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RLog.e(e);
        }
    }

    public void go(@Nullable Fragment fragment) {
        Intent intent = getIntent(fragment);
        if (intent == null) {
            return;
        }
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            RLog.e(e);
        }
    }

    /**
     * The one instance of the service registered for the route, made on first use, or null when
     * the route is unknown or its service is not of the given type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getGlobalService(@NonNull Class<T> type) {
        String route = routeOf(request.getUri());
        synchronized (services) {
            Object service = services.get(route);
            if (service == null) {
                String className = routeTable.get(route);
                if (className == null) {
                    RLog.i("no service for " + route);
                    return null;
                }
                try {
                    service = Class.forName(className).newInstance();
                } catch (Exception e) {
                    RLog.e(e);
                    return null;
                }
                services.put(route, service);
            }
            return type.isInstance(service) ? (T) service : null;
        }
    }
}
