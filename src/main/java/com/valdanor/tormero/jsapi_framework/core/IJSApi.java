package com.valdanor.tormero.jsapi_framework.core;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.valdanor.tormero.ui_controller.fragment.BasePageFragment;

import app.jsapi.bridge.JsApiCallback;
import app.jsapi.bridge.JsEnvironment;

/**
 * A JS API invoked with the page environment, the request and a callback for the response.
 */
@Keep
public interface IJSApi<RuntimeEnv extends BasePageFragment, Req, Resp> {
    /**
     * The response goes through callback, not a return value, so invoke may complete it later.
     */
    void invoke(@NonNull JsEnvironment jsApiParam, Req request, @NonNull JsApiCallback callback);
}
