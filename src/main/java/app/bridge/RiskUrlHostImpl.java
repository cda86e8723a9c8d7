package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.ab.AbTest;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.core.track.ITracker;
import com.valdanor.core.track.api.pmm.params.ErrorReportParams;
import com.valdanor.tormero.easy_router.oldtable.RouterConfig.FragmentType;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.router.Router;
import com.valdanor.router.risk.RiskUrlConfigListener;
import com.valdanor.router.risk.RiskUrlHost;

import app.util.StringHelper;
import config.api.ConfigChangeListener;

import java.util.HashMap;

/**
 * 风险 URL 宿主实现类
 * <p>
 * 实现 RiskUrlHost 接口，为风险 URL 检查提供宿主能力。
 * <p>
 * 职责:
 * - 从配置中心获取配置信息
 * - 读取 A/B 实验配置以确定是否启用拦截和正则表达式匹配
 * - 拦截后跳转首页
 * - 为缺少 scheme 的 URL 补全默认前缀
 * - 上报风险 URL 拦截事件
 * - 注册配置变更监听器
 * <p>
 * 配置项:
 * - ab_router_jinbao_enable_check_risk_url: 总开关 (true/false)
 * - ab_router_enable_check_risk_url_use_regex_8270: 正则匹配开关 (true/false)
 * <p>
 * 依赖: Configuration (配置中心), AbTest (A/B 测试), Logger (日志)
 */
public class RiskUrlHostImpl implements RiskUrlHost {

    private static final String TAG = "JinbaoRiskUrlHost";

    /**
     * 获取配置值
     * <p>
     * 从配置中心读取指定 key 的配置值。
     *
     * @param configKey    配置键名
     * @param defaultValue 默认值
     * @return 配置中心返回的值
     */
    @Nullable
    @Override
    public String getConfigValue(@NonNull String configKey, @Nullable String defaultValue) {
        String result = Configuration.getInstance().getConfiguration(configKey, defaultValue);
        // Every lookup is logged together with its result.
        Logger.i(TAG, "host getConfigValue[%s] result: %s", configKey, result);
        return result;
    }

    /**
     * 获取应用版本号
     * <p>
     * 返回应用版本名，为 null 时返回空字符串。
     *
     * @return 应用版本名称或空字符串
     */
    @NonNull
    @Override
    public String getVersionName() {
        String version = AppInfo.getVersionName();
        Logger.i(TAG, "rule check versionName: %s", AppInfo.getVersionName());
        // A null version name becomes "", which keeps the @NonNull contract.
        return version == null ? "" : version;
    }

    /**
     * 检查 A/B 实验是否命中
     * <p>
     * 实验值与期望值相等即为命中。
     *
     * @param expKey   实验 key
     * @param expValue 期望的实验值
     * @return true 表示实验命中，false 表示实验未命中
     */
    @Override
    public boolean isExpHit(@NonNull String expKey, @NonNull String expValue) {
        // A missing experiment reads as "". It therefore counts as a hit only when expValue is
        // itself "".
        String hitValue = AbTest.instance().getExpValue(expKey, "");
        boolean result = TextUtils.equals(hitValue, expValue);
        Logger.i(TAG, "rule match isExpHit: %s", result);
        return result;
    }

    /**
     * 检查 URL 拦截功能是否启用
     * <p>
     * 读取 ab_router_jinbao_enable_check_risk_url 实验配置。
     *
     * @return true 表示启用 URL 检查，false 表示禁用
     */
    @Override
    public boolean isInterceptEnabled() {
        String gray = AbTest.instance().getExpValue("ab_router_jinbao_enable_check_risk_url", "false");
        // Boolean.parseBoolean gives true only for "true" in any letter case. Any other value,
        // including a missing one, turns interception off.
        boolean result = Boolean.parseBoolean(gray);
        Logger.i(TAG, "JinbaoRiskUrlHost总控 grayString: %s --->result : %s", gray, result);
        return result;
    }

    /**
     * 检查正则表达式匹配功能是否启用
     * <p>
     * 读取 ab_router_enable_check_risk_url_use_regex_8270 实验配置。
     *
     * @return true 表示启用正则匹配
     */
    @Override
    public boolean isRegexMatchEnabled() {
        String regex = AbTest.instance().getExpValue("ab_router_enable_check_risk_url_use_regex_8270", "false");
        // Same parsing as the master switch: only "true" turns regex matching on.
        boolean result = Boolean.parseBoolean(regex);
        Logger.i(TAG, "JinbaoRiskUrlHost使用正则：grayString: %s ---> result: %s", regex, result);
        return result;
    }

    /**
     * 导航到首页
     * <p>
     * 拦截到风险 URL 时跳转到应用首页 (MAIN_FRAME_TAB)。
     *
     * @param context       Android Context
     * @param interceptData 额外数据（未使用）
     */
    @Override
    public void navigateHome(@NonNull Context context, @Nullable Bundle interceptData) {
        // Any Throwable is logged and swallowed, so a failed jump home never reaches the caller.
        try {
            Logger.w(TAG, "Intercept Success ---> Host Go Home");
            Router.build(FragmentType.MAIN_FRAME_TAB.tabName).go(context);
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 规范化 URL
     * <p>
     * URL 没有 scheme 时补上 shopapp://shopapp.example 前缀，
     * 不以 "/" 开头的路径会额外补上 "/"。
     *
     * @param url 原始 URL 字符串
     * @return 规范化后的 URL
     */
    @NonNull
    @Override
    public String normalizeUrl(@NonNull String url) {
        // 解析 URI 判断是否有 scheme
        if (Uri.parse(url).getScheme() == null) {
            // 处理相对路径
            if (url.startsWith("/")) {
                url = StringHelper.concatTwo("shopapp://shopapp.example", url);
            } else {
                url = StringHelper.concatTwo("shopapp://shopapp.example/", url);
            }
        }
        // URLs that already have a scheme are returned unchanged, and are logged as well.
        Logger.w(TAG, "host check url is: %s", url);
        return url;
    }

    /**
     * 风险 URL 拦截回调
     * <p>
     * 通过 PMM 上报拦截事件。
     *
     * @param normalized      为 true 时按全场景上报，否则按 DP 场景上报
     * @param originalUrl     被拦截的 URL
     * @param isDpScene       作为 from_splash 上报的标志
     */
    @Override
    public void onIntercepted(boolean normalized, @Nullable String originalUrl, boolean isDpScene) {
        // Reporting failures are logged and swallowed, so the interception itself is not affected.
        try {
            HashMap<String, String> extraMap = new HashMap<>();
            // HashMap accepts a null originalUrl, which is stored as a null value.
            extraMap.put("intercepted_url", originalUrl);
            extraMap.put("from_splash", String.valueOf(isDpScene));
            ErrorReportParams.Builder builder = new ErrorReportParams.Builder();
            // 52241 marks the all-scene report and 52242 the DP-scene report. The message on the
            // errorMsg line below must stay paired with the same choice.
            builder.setErrorCode(normalized ? 52241 : 52242);
            builder.setModule(10087);
            String errorMsg = normalized ? "reportRiskUrlInterceptedAllScene" : "reportRiskUrlInterceptedDpScene";
            builder.payload.put("errorMsg", errorMsg);
            builder.extras = extraMap;
            ErrorReportParams errorReportParams = builder.build();
            ITracker.PMMReport().reportError(errorReportParams);
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * 注册配置变更监听器
     * <p>
     * 配置中心的指定 key 发生变化时回调监听器。
     *
     * @param configKey 需要监听的配置键
     * @param listener  配置变更回调监听器
     */
    @Override
    public void registerConfigListener(@NonNull String configKey, @NonNull RiskUrlConfigListener listener) {
        Configuration.getInstance().registerListener(configKey, new ConfigChangeListener() {

            @Override
            public void onConfigChanged(String key, String value, String newValue) {
                Logger.i(TAG, "host onConfigChanged[%s] result: [%s]", key, newValue);
                // Only the key and the newest value go on to the listener. The middle argument is
                // dropped.
                listener.onConfigChanged(key, newValue);
            }
        });
    }
}
