package com.valdanor.pinduoduo.arch.vita.client;

import androidx.annotation.NonNull;

/**
 * Asks the component server which components are current (query) and which to update (fetch).
 */
public interface VitaClient {

    void fetch(@NonNull FetchReq fetchReq, @NonNull Callback<FetchResp> callback);

    void query(@NonNull QueryReq queryReq, @NonNull Callback<QueryResp> callback);

    interface Callback<T> extends com.valdanor.pinduoduo.arch.vita.callback.Callback<T> {
    }

    /**
     * The server environment; the order is relied on: odd ordinals are test environments, the last
     * two are the partner's.
     */
    enum Env {
        ONLINE_PROD("PROD"),
        ONLINE_TEST("TEST"),
        HTJ_PROD("DEVPROD"),
        HTJ_TEST("DEVTEST");

        private final String value;

        Env(String value) {
            this.value = value;
        }

        /**
         * The string form of the environment, for example DEVPROD for HTJ_PROD.
         */
        public String value() {
            return value;
        }
    }
}
