/*
 * Takes one page call from JsApiService and rejects it when DomainVerifier blocks the web view's
 * current URL. Otherwise it wraps the call in a JsApiInvoker for the bridge's JsWorkQueue. The
 * loaded flag decides whether the invoker is posted to the work thread now or held until
 * QueueStarter starts that thread.
 */
package app.jsapi.bridge;

import com.valdanor.core.log.Logger;

import domain.DomainVerifier;

public final class InvokeTask implements Runnable {

    public final JsApiService service;
    public final String apiName;
    public final String params;

    public InvokeTask(JsApiService service, String apiName, String params) {
        this.service = service;
        this.apiName = apiName;
        this.params = params;
    }

    @Override
    public final void run() {

        JsApiService service = this.service;
        String apiName = this.apiName;
        String params = this.params;

        // The URL is read once here, and this same value goes to the JsApiInvoker.
        String url = this.service.getUrl();

        Logger.i(JsApiService.TAG, "verify domain, url=" + url);
        if (DomainVerifier.isBlocked(url)) {
            Logger.w("JSApiService", "invoke rejected, apiName=%s, url=%s, untrusted source", apiName, url);
            return;
        }

        boolean isLoadJsApiSuccess = this.service.getBridge().getLoaded().get();

        /**
         * params
         * String apiName,
         * String jsonParams,
         * String url
         */
        JsApiInvoker invoker = new JsApiInvoker(service, apiName, params, url);

        // Held calls run in arrival order once startQueueThread drains them.
        if (isLoadJsApiSuccess) {
            Logger.d(JsApiService.TAG, "invoke, isLoadJsApiSuccess = true");
            JsWorkQueue workQueuevaljs = this.service.getWorkQueue();
            workQueuevaljs.enQueue(invoker);
        } else {
            Logger.d(JsApiService.TAG, "invoke, isLoadJsApiSuccess = false");
            JsWorkQueue workQueuevaljs = this.service.getWorkQueue();
            workQueuevaljs.enQueueDelay(invoker);
        }

    }
}
