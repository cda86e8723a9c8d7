package app.cdn.interceptor;

import android.util.Pair;

import androidx.annotation.NonNull;

/**
 * Each stage returns a pair: whether to proceed, and the URL to use, which may be rewritten.
 */
public interface Interceptor {
    /**
     * 拦截器的处理过程
     * @param scene 场景
     * @param url 原始链接
     * @param reqDomain 主机名
     */
    @NonNull
    Pair<Boolean, String> intercept(@NonNull String scene, @NonNull String url, @NonNull String reqDomain);
}
