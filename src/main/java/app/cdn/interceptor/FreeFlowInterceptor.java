/*
 * Rewrites a URL's domain to a free-flow output domain, but only while the shared
 * FreeFlowStateManager instance reports the FREEFLOW state. A cache keyed by input domain is
 * checked first. On a miss the listener is registered once, and the free-flow list from
 * CdnConfigManager is scanned: each node with a non-empty input and output is cached, and the node
 * whose input equals reqDomain is applied. onChanged empties the cache when the configuration
 * changes. Every path that finds no rewrite, including the not-free-flow case, returns false with
 * the original URL.
 */
package app.cdn.interceptor;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.cdn.strategy.CdnConfigManager;
import app.cdn.strategy.FetcherRecordManager;

import com.valdanor.basiccomponent.cdn.model.CdnTotalStrategy;
import com.valdanor.basiccomponent.cdn.model.FreeFlow;
import com.valdanor.pinduoduo.arch.quickcall.freeflow.FreeFlowStateManager;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FreeFlowInterceptor implements Interceptor, CdnConfigManager.ConfigListener {
    public final Map<String, FreeFlow> cache = new ConcurrentHashMap<>();
    public static boolean isRegisteredListener = false;

    @NonNull
    @Override
    public Pair<Boolean, String> intercept(@NonNull String scene, @NonNull String originUrl, @NonNull String reqDomain) {
        //免流判断
        if (FreeFlowStateManager.instance == null) {
            // Double-checked creation, so concurrent first calls share one FreeFlowStateManager;
            // the state check below needs a non-null instance.
            synchronized (FreeFlowStateManager.class) {
                if (FreeFlowStateManager.instance == null) {
                    FreeFlowStateManager.instance = new FreeFlowStateManager();
                }
            }
        }
        if (FreeFlowStateManager.instance.state != FreeFlowStateManager.FreeFlowStateEnmu.FREEFLOW) {
            return new Pair<>(false, originUrl);
        }
        /*
         * 命中内存中的缓存,直接返回
         * */
        FreeFlow freeFlow = cache.get(reqDomain);
        if (freeFlow != null) {
            return applyFlow(originUrl, reqDomain, freeFlow);
        }
        /*
         * 注册监听
         * */
        if (!isRegisteredListener) {
            CdnConfigManager.getInstance().addListener(this);
            isRegisteredListener = true;
        }

        CdnTotalStrategy totalStrategy = CdnConfigManager.getInstance().totalStrategy;
        if (totalStrategy == null) {
            return new Pair<>(false, originUrl);
        }

        //没有免流信息，不符合场景，直接返回
        List<FreeFlow> freeFlows = totalStrategy.getFreeFlowStrategy();
        if (null == freeFlows || freeFlows.size() == 0) {
            return new Pair<>(false, originUrl);
        }

        for (FreeFlow freeFlowNode : freeFlows) {
            if (null == freeFlowNode) {
                continue;
            }
            String inDomain = freeFlowNode.getInput();
            String outDomain = freeFlowNode.getOutput();

            if (TextUtils.isEmpty(inDomain) || TextUtils.isEmpty(outDomain)) {
                continue;
            }

            // Caching comes before the equality test, so nodes seen before the match are stored as
            // well; nodes after it wait for a later miss.
            cache.put(inDomain, freeFlowNode);
            if (reqDomain.equals(inDomain)) {
                return applyFlow(originUrl, reqDomain, freeFlowNode);
            }
        }
        return new Pair<>(false, originUrl);
    }

    @Override
    @NonNull
    public String getId() {
        return "FreeFlowInterceptor";
    }

    @Override
    public void onChanged() {
        cache.clear();
    }

    public final Pair<Boolean, String> applyFlow(@NonNull String originUrl, @NonNull String reqDomain, @NonNull FreeFlow freeFlow) {

        String freeFlowDomain = freeFlow.getOutput();
        if (!TextUtils.isEmpty(freeFlowDomain)) {
            if (!FetcherRecordManager.isConnectiveEnabled(freeFlowDomain)) {
                return new Pair<>(false, originUrl);
            }
            String url = originUrl.replace(reqDomain, freeFlowDomain);
            return new Pair<>(true, url);
        }
        return new Pair<>(false, originUrl);
    }
}
