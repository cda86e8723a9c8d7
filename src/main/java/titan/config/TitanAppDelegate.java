/*
 * Supplies the Titan networking component with its app-side delegates. The NTP, native library
 * loader, HTTP and business-function getters return existing fields. The app info and Nova getters
 * build new anonymous objects that read KvStore on each call. App info combines login identity,
 * build and device fields, and network type, while shard info routes by mall id or, failing that,
 * by pdd id.
 */
package titan.config;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.ITitanAppDelegate;
import com.valdanor.basiccomponent.titan.jni.DataStructure.StShardInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanAppInfo;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

import app.common.KvStore;

import kotlin.text.StringsKt;

import network.util.NetworkCache;
import network.util.NetworkInfoFuture;
import network.util.CollectSkipList;

import java.util.ArrayList;

public class TitanAppDelegate implements ITitanAppDelegate {

    @NonNull
    @Override
    public INTPServiceDelegate getNTPServiceDelegate() {
        return NTP_SERVICE_DELEGATE;
    }

    @NonNull
    @Override
    public INativeSoLoader getSoLoader() {
        return SO_LOADER_PLACEHOLDER;
    }

    @NonNull
    @Override
    public IHttpRequestDelegate getHttpRequestDelegate() {
        return HTTP_REQUEST_DELEGATE_PLACE_HOLDER;
    }

    @NonNull
    @Override
    public IAppInfoProvider getAppInfoProvider() {
        // A fresh provider is created per getter call and holds no state, so each getAppInfo
        // reflects current storage.
        return new IAppInfoProvider() {
            @Override
            public TitanAppInfo getAppInfo() {
                TitanAppInfo appInfo = new TitanAppInfo();
                boolean isLogin = false;
                // 已登录：PASS_ID与DUO_ID均不为空白
                String passId = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "");
                // Both ids must be non-blank: a whitespace-only pass id counts as logged out, and
                // a null duo id is treated as empty.
                if (passId != null && !StringsKt.isBlank(passId)) {
                    String duoId = KvStore.sDefault.getString("KV_DUO_ID", "");
                    isLogin = !StringsKt.isBlank(duoId == null ? "" : duoId);
                }
                if (isLogin) {
                    Logger.i("ITitanAppDelegate", "isLogin");
                    appInfo.accessToken = KvStore.sDefault.getString("KV_DDJB_PASS_ID", "");
                    String uid = KvStore.sDefault.getString("KV_DUO_ID", "");
                    appInfo.uid = uid != null ? uid : "";
                } else {
                    // Logged-out users report empty strings rather than null for token and uid.
                    appInfo.accessToken = "";
                    appInfo.uid = "";
                }
                appInfo.appVersion = AppInfo.getVersionName();
                appInfo.channel = AppInfo.buildInfo.appChannel;
                appInfo.model = Build.MODEL;
                appInfo.manufacurer = Build.MANUFACTURER;
                int netType;
                if (CollectSkipList.isMainThread()) {
                    // 主线程只读取缓存的网络类型
                    NetworkCache.warnIfNotInit("getNetType");
                    netType = NetworkCache.cache.type;
                } else {
                    netType = NetworkInfoFuture.getInstance().type;
                }
                appInfo.netType = netType;
                // Fixed values: os is always 1 and repackage is always false, while the remaining
                // fields come straight from Build and KvStore.
                appInfo.os = 1;
                appInfo.osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
                appInfo.userAgent = KvStore.buildUserAgent();
                appInfo.titanId = KvStore.getDeviceId();
                appInfo.repackage = false;
                appInfo.cpuArch = Build.CPU_ABI;
                appInfo.rom = Build.DISPLAY;
                appInfo.brand = Build.BRAND;
                Logger.i("ITitanAppDelegate", "getTitanAppInfo getTitanAppInfo: " + appInfo);
                return appInfo;
            }

            @Override
            public String getPddId() {
                return KvStore.sDefault.getString("KV_PDD_ID", "");
            }

        };
    }

    @NonNull
    @Override
    public IBizFuncDelegate getBizFuncDelegate() {
        return BIZ_FUNC_DELEGATE_PLACE_HOLDER;
    }

    @NonNull
    @Override
    public INovaLogicDelegate getNovaLogicDelegate() {
        return new INovaLogicDelegate() {
            @Nullable
            @Override
            public StShardInfo getCurrentDefaultShardInfo() {
                String shardKey;
                String shardValue;
                String mallId = KvStore.sDefault.getString("KV_MALL_ID", "");
                // Mall id takes precedence. With KV_MALL_ID empty and KV_PDD_ID "123", the result
                // is key pdd_id and value 123; if both are empty, the pdd_id key is sent with an
                // empty value.
                if (!TextUtils.isEmpty(mallId)) {
                    shardKey = "mall_id";
                    shardValue = mallId;
                } else {
                    shardKey = "pdd_id";
                    shardValue = KvStore.sDefault.getString("KV_PDD_ID", "");
                }
                Logger.i("ITitanAppDelegate", "shardKey=%s,shardValue=%s", shardKey, shardValue);
                // The remaining StShardInfo arguments are always an empty string and an empty
                // list.
                return new StShardInfo(shardKey, shardValue, "", new ArrayList<>());
            }
        };
    }
}
