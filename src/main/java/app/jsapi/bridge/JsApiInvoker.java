/*
 * Dispatches one page call on the work thread. apiName is looked up first among the bridge's
 * handler classes, then among its JSApi classes. The first match gets the parsed request, a
 * JsEnvironment built from the bridge's container fragment, and a callback keyed by the call's
 * identifier. params must be a JSON object with a numeric identifier. The result here is only
 * logged; any answer reaches the page only through the callback.
 */
package app.jsapi.bridge;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.jsapi_framework.core.IJSApi;

import java.lang.reflect.ParameterizedType;

import org.json.JSONObject;

/**
 * js调用
 */
public final class JsApiInvoker implements Runnable {

    public final JsApiService service;
    public final String apiName;
    public final String params;
    public final String url;

    public JsApiInvoker(JsApiService service, String apiName, String jsonParams, String url) {
        this.service = service;
        this.apiName = apiName;
        this.params = jsonParams;
        this.url = url;
    }

    @Override
    public final void run() {

        JsApiService service = this.service;
        final String apiName = this.apiName;
        String params = this.params;

        JsBridge bridge = service.getBridge();
        Class<? extends JsApiHandler> handlerClass;
        // An empty or null apiName skips both lookups and ends as unmatched.
        if (TextUtils.isEmpty(apiName)) {
            handlerClass = null;
        } else {
            handlerClass = bridge.handlerClasses.get(apiName);
        }

        boolean worked;
        if (handlerClass == null) {
            worked = false;
        } else {
            try {
                // Each call builds a fresh handler, so its class needs an accessible no-argument
                // constructor. A missing identifier or malformed params throws here and is only
                // logged.
                JsApiHandler handler = handlerClass.newInstance();
                JSONObject paramsJson = new JSONObject(params);
                long identifier = paramsJson.getLong("identifier");
                JSONObject request = paramsJson.optJSONObject("request");
                // A missing request is passed as an empty object, unlike the JSApi path below,
                // where it is required.
                if (request == null) {
                    request = new JSONObject();
                }
                Fragment fragment = bridge.getContainer();
                JsEnvironment env;
                // With no container fragment, the handler still runs but gets a null environment.
                if (fragment == null) {
                    Logger.i("JSBridge", "mJSApiExtra == null, webView is not attached to containers");
                    env = null;
                } else {
                    env = new JsEnvironment(fragment, bridge);
                }
                handler.handle(env, request, new JsApiHandlerCallback(env, identifier, apiName));
            } catch (Exception e) {
                Logger.e("JSApiService", e);
            }
            // A matched handler counts as worked even if building or running it threw, so the
            // JSApi lookup is not tried for that name.
            worked = true;
        }

        if (!worked) {
            // JSApi instances are created once per apiName and cached
            IJSApi api;
            if (!TextUtils.isEmpty(apiName)) {
                if (bridge.apiInstances.containsKey(apiName)) {
                    api = bridge.apiInstances.get(apiName);
                } else {
                    Class<?> apiClass = bridge.apiClasses.get(apiName);
                    if (apiClass != null) {
                        try {
                            Object instance = apiClass.newInstance();
                            // Only IJSApi instances are stored; a class of any other type yields
                            // no api and is not cached.
                            if (instance instanceof IJSApi) {
                                bridge.apiInstances.put(apiName, (IJSApi<?, ?, ?>) instance);
                                api = (IJSApi) instance;
                            } else {
                                api = null;
                            }
                        } catch (IllegalAccessException | InstantiationException e) {
                            Logger.e("JSBridge", "getInvokedJSApi", Log.getStackTraceString(e));
                            api = null;
                        }
                    } else {
                        api = null;
                    }
                }
            } else {
                api = null;
            }

            if (api == null) {
                Logger.i("JSApiService", "no JSApi match apiName");
            } else {
                try {
                    JSONObject paramsJson = new JSONObject(params);
                    long identifier = paramsJson.getLong("identifier");
                    // getJSONObject throws when request is absent; the catch below logs it and
                    // worked stays false. Example: {"identifier":7,"request":{"x":1}} gives
                    // identifier 7 and request text {"x":1}.
                    String request = paramsJson.getJSONObject("request").toString();
                    Fragment fragment = bridge.getContainer();
                    JsEnvironment env;
                    if (fragment == null) {
                        Logger.i("JSBridge", "mJSApiExtra == null, webView is not attached to containers");
                        env = null;
                    } else {
                        env = new JsEnvironment(fragment, bridge);
                    }
                    // Unlike handlers, a JSApi is not invoked at all without a container fragment.
                    if (env != null) {
                        // request type: first type argument of the generic superclass,
                        // or second type argument of the first generic interface
                        Class requestClass;
                        // getGenericInterfaces covers only interfaces the class declares itself. A
                        // raw, non-generic supertype fails the ParameterizedType cast and lands in
                        // the catch below, leaving worked false.
                        if (api.getClass().getGenericInterfaces().length == 0) {
                            ParameterizedType genericSuperclass = (ParameterizedType) api.getClass()
                                    .getGenericSuperclass();
                            requestClass = genericSuperclass != null
                                    ? (Class) genericSuperclass.getActualTypeArguments()[0] : null;
                        } else {
                            ParameterizedType genericInterface = (ParameterizedType) api.getClass().getGenericInterfaces()[0];
                            requestClass = genericInterface != null
                                    ? (Class) genericInterface.getActualTypeArguments()[1] : null;
                        }
                        if (requestClass != null) {
                            JsApiCallback callback = new JsApiCallback();
                            callback.identifier = identifier;
                            callback.env = env;
                            callback.name = apiName;
                            // A String request type receives the raw JSON text. Any other class is
                            // filled by Gson from that text; for example, {"x":1} sets the
                            // object's field x to 1.
                            if (String.class.equals(requestClass)) {
                                api.invoke(env, request, callback);
                            } else {
                                api.invoke(env, new Gson().fromJson(request, requestClass), callback);
                            }
                            worked = true;
                        }
                    }
                } catch (Exception e) {
                    Logger.e("JSApiService", "invoke :", Log.getStackTraceString(e));
                } catch (OutOfMemoryError e) {
                }
            }
        }

        // worked is true when a handler matched or a JSApi was invoked. It is false otherwise, for
        // example with no match, no environment or a failed parse.
        Logger.i(JsApiService.TAG, "execute %s, %b", apiName, worked);
    }
}
