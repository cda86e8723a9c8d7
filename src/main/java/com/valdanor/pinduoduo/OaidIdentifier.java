/*
 * Picks one OAID supplier for the running device when the singleton is built, and forwards a
 * context to it once. The constructor checks the ROM and then the build brand in a fixed order and
 * keeps the first match. Some branches also need API level Q or higher and either a debug build or
 * an enabled flow-control switch, so the supplier can stay null. init is the only place the
 * supplier receives a context, and the atomic flag lets that happen a single time per process.
 */
package com.valdanor.pinduoduo;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valdanor.pinduoduo.oaid.proxy.AppBuildInfo;
import com.valdanor.pinduoduo.oaid.proxy.BaseApplication;
import com.valdanor.pinduoduo.oaid.proxy.DeprecatedAb;
import com.valdanor.pinduoduo.oaid.proxy.Logger;
import com.valdanor.pinduoduo.oaid.proxy.RomOsUtil;
import com.valdanor.pinduoduo.supplier.meizu.MeizuSupplier;
import com.valdanor.pinduoduo.identifier.OaidProvider;
import com.valdanor.pinduoduo.identifier.huawei.HmsOaidProvider;
import com.valdanor.pinduoduo.identifier.lenovo.LenovoOaidSupplier;
import com.valdanor.pinduoduo.identifier.oneplus.OnePlusOaidSupplier;
import com.valdanor.pinduoduo.identifier.oppo.OppoOaidSupplier;
import com.valdanor.pinduoduo.identifier.samsung.SamsungOaidSupplier;
import com.valdanor.pinduoduo.identifier.vivo.VivoOaidSupplier;
import com.valdanor.pinduoduo.oaidsupplier.xiaomi.MiuiOaidSupplier;

import java.util.concurrent.atomic.AtomicBoolean;

public class OaidIdentifier {
    /**
     * Chosen once in the constructor and not changed afterwards; null when no branch matched, in
     * which case init forwards nothing.
     */
    public OaidProvider supplier;
    /**
     * Elapsed-realtime milliseconds, counting deep sleep, taken when the constructor ran.
     */
    public long startTime;

    public int pid;
    /**
     * Starts as the application context set at the end of the constructor, then is replaced by the
     * context the first init call receives.
     */
    public Context context;

    /**
     * compareAndSet on this flag lets exactly one init caller through, even when several threads
     * call init at once.
     */
    public AtomicBoolean init = new AtomicBoolean(false);


    /**
     * Options of the identifier; none is read yet.
     */
    public static class Config {
    }

    /**
     * Holder idiom: the class loader creates INSTANCE on first access to InstanceHolder, so the
     * constructor's ROM checks run once and without extra locking.
     */
    public static OaidIdentifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static final OaidIdentifier INSTANCE = new OaidIdentifier(null);
    }

    /**
     * Hands the context to the ROM's supplier, which then reads the OAID; only the first call
     * does anything.
     */
    public void init(Context context) {
        if (!init.compareAndSet(false, true)) {
            return;
        }
        // The flag is already set at this point, so a later init call cannot replace this context,
        // even when the supplier is null.
        this.context = context;
        if (supplier != null) {
            supplier.init(context);
        }
    }

    /**
     * Branch order decides the result: the first matching check wins, so a device that several
     * checks would accept gets the supplier of the earliest one.
     */
    public OaidIdentifier(Config config) {
        Logger.i("Identifier", "new identifier");
        startTime = SystemClock.elapsedRealtime();
        pid = android.os.Process.myPid();
        // init supplier
        if (RomOsUtil.instance().isEmui() || isHuawei()) {
            supplier = new HmsOaidProvider();
        } else {
            if (RomOsUtil.instance().isMiui()) {
                supplier = new MiuiOaidSupplier();
            } else if (RomOsUtil.instance().isOppo()) {
                supplier = new OppoOaidSupplier();
            } else if (RomOsUtil.instance().isVivo()) {
                supplier = new VivoOaidSupplier();
            } else if (RomOsUtil.instance().isFlyme()) {
                supplier = new MeizuSupplier();
            } else if ("ONEPLUS".equals(RomOsUtil.instance().getName())) {
                // 一加仅适配Q以上
                boolean is = AppBuildInfo.instance().isDEBUG() || DeprecatedAb.instance().isFlowControl("ab_enable_oneplus_oaid_5190", true);
                // Both conditions must hold: a debug build skips the flow-control check, and API
                // levels below Q leave the supplier null.
                if (is && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    supplier = new OnePlusOaidSupplier();
                }
            } else if ("SAMSUNG".equals(RomOsUtil.instance().getName())) {
                // 三星适配Q以上
                boolean is = AppBuildInfo.instance().isDEBUG() || DeprecatedAb.instance().isFlowControl("ab_enable_samsung_oaid_5190", true);
                if (is && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    supplier = new SamsungOaidSupplier();
                }
            } else if ("LENOVO".equals(RomOsUtil.instance().getName()) || "MOTOLORA".equals(RomOsUtil.instance().getName())) {
                // Two brand names share this branch, one flow-control key and one supplier.
                boolean is = AppBuildInfo.instance().isDEBUG() || DeprecatedAb.instance().isFlowControl("ab_enable_lenovo_oaid_5190", true);
                if (is && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    supplier = new LenovoOaidSupplier();
                }
            }
        }

        context = BaseApplication.getContext();
    }

    // Brand or manufacturer starting with "huawei"; false on any failure
    private static boolean isHuawei() {
        boolean isHuaWei = false;
        try {
            if (!TextUtils.isEmpty(Build.BRAND)) {
                // Lowercasing makes the prefix match case-insensitive, so upper- or mixed-case
                // brand values also match.
                String lowerCase = Build.BRAND.toLowerCase();
                if (lowerCase.startsWith("huawei")) {
                    isHuaWei = true;
                }
            }
            // Manufacturer is read only when the brand did not match.
            if (!isHuaWei && !TextUtils.isEmpty(Build.MANUFACTURER)) {
                String lowerCase = Build.MANUFACTURER.toLowerCase();
                if (lowerCase.startsWith("huawei")) {
                    isHuaWei = true;
                }
            }
        } catch (Throwable throwable) {
        }
        return isHuaWei;
    }
}
