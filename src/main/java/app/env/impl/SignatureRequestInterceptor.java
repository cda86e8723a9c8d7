package app.env.impl;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.tormero.network.config.RetrofitFactory;
import com.valdanor.pinduoduo.arch.http.api.Options;
import com.valdanor.pinduoduo.arch.quickcall.NeedReturnException;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.metrics.model.RequestDetailModel;
import com.valdanor.pinduoduo.http.client.QuickCallBizDelegate;

import java.io.IOException;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 签名请求拦截器
 * Signature Request Interceptor
 * <p>
 * 签名请求改由 RetrofitFactory 的 OkHttpClient 发起，其余请求不处理
 * <p>
 * Signature requests are sent through the OkHttpClient of RetrofitFactory,
 * all other requests are left untouched
 */
public class SignatureRequestInterceptor implements QuickCallBizDelegate {

    /**
     * 拦截请求
     * Intercept request
     * <p>
     * 签名请求返回 OkHttpClient 创建的调用，其他请求返回 null
     * Returns a call created by the OkHttpClient for signature requests, null for others
     *
     * @param request 原始请求 / Original request
     * @param options 请求选项 / Request options
     * @return 调用对象，如果返回 null 则继续执行 / Call object, null means continue execution
     */
    @Nullable
    @Override
    public Call interceptRequest(@NonNull Request request,
                                        @NonNull Options options) {
        // The URL of the request. The next line throws NullPointerException right away if it is
        // missing.
        HttpUrl httpUrl = request.url();
        Objects.requireNonNull(httpUrl);
        URL url = null;
        // A malformed URL is rethrown unchecked, so this request fails instead of falling through
        // to the null return. The test below is a plain substring match, so "scene_id=jinbao" must
        // come directly after "get_signature?". A different order of query parameters will not
        // match.
        try {
            url = new URL(httpUrl.toString());
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        // 检查是否是签名请求
        // Check if it's a signature request
        if (url.toString().contains("general_auth/get_signature?scene_id=jinbao")) {
            // 使用 RetrofitFactory 的 OkHttpClient
            // Use the OkHttpClient of RetrofitFactory
            return RetrofitFactory.INSTANCE.getClient().newCall(request);
        }
        // Null leaves the request to the normal QuickCall path.
        return null;
    }


    /**
     * 拦截响应
     * Intercept response
     * <p>
     * 当前为未实现的占位方法
     * Currently a placeholder implementation
     *
     * @param request  原始请求 / Original request
     * @param options  请求选项 / Request options
     * @return 始终为 null / Always null
     */
    @Nullable
    @Override
    public Call interceptResponse(@NonNull Request request, @NonNull Options options) {
        // Always null, so responses are never replaced here.
        return null;

    }

    /**
     * 获取布尔配置项
     * Get boolean configuration
     * <p>
     * 当前为未实现的占位方法
     * Currently a placeholder implementation
     *
     * @param key          配置键 / Configuration key
     * @param defaultFlag  默认值 / Default value
     * @return 始终为 false / Always false
     */
    @Override
    public boolean getBooleanConfig(@NonNull String key, boolean defaultFlag) {
        // Both key and defaultFlag are ignored, so every flag read through this delegate is false.
        return false;

    }

    /**
     * 报告错误
     * Report error
     * <p>
     * 当前为未实现的占位方法
     * Currently a placeholder implementation
     *
     * @param message 错误消息 / Error message
     * @param params  请求参数 / Request parameters
     */
    @Override
    public void reportError(@Nullable String message, @Nullable RequestDetailModel params) {

    }

    /**
     * 释放资源
     * Release resources
     * <p>
     * 当前为未实现的占位方法
     * Currently a placeholder implementation
     *
     * @param value 要释放的对象 / Object to release
     */
    @Override
    public void release(@Nullable Object value) {
    }

    /**
     * 解析响应
     * Parse response
     * <p>
     * 当前为未实现的占位方法
     * Currently a placeholder implementation
     *
     * @param body 响应体 / Response body
     * @param type 类型 / Type
     * @param call 快速调用对象 / Quick call object
     * @return 始终为 null / Always null
     * @throws NeedReturnException 如果需要特殊处理 / If special handling is needed
     * @throws IOException 如果解析失败 / If parsing fails
     */
    @Nullable
    @Override
    public QuickResponse parseResponse(@Nullable Response body, @Nullable Type type, @Nullable QuickCall call) throws NeedReturnException, IOException {
        return null;

    }

}
