/*
 * Decides whether the Meco core may be used on this device from a JSON config read through a
 * MecoConfigDelegate, parsed into mecoConfig by init and replaced whenever the registered
 * ConfigUpdateListener receives a new value. Each check reads its list through getConfigArray,
 * which looks first in a section keyed by the running core version and otherwise in the "default"
 * section. isMecoEnabled runs the device checks in a fixed order and reports the first failing
 * reason, while isMecoCoreVersionEnabled checks a given core version against the supported ranges.
 * Until init has parsed a non-empty, valid config, both return false.
 */
package garnolix.config;

import android.os.Build;
import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.config.MecoConfigListener;

import meco.core.InternalMeco;
import meco.core.fs.MecoFs;
import meco.core.utils.MecoCoreUtil;
import meco.logger.MLog;
import meco.statistic.idkey.impl.DowngradeReport;
import meco.statistic.idkey.impl.MecoInitReport;

import org.json.JSONArray;
import org.json.JSONObject;

public class MecoConfigCenter {

    private static final String ENABLE_CONFIG_KEY = "enable_use_meco_config_v2";
    // 存放的是品牌的名称
    private static final String PHONE_BRAND_BLACK_LIST_KEY = "phone_brand_black_list";
    private static final String PHONE_MODEL_BLACK_LIST_KEY = "phone_model_black_list";
    private static final String ANDROID_SDK_SUPPORT_CONFIG_KEY = "android_sdk_support_config";
    private static final String MECO_CORE_SUPPORT_CONFIG_KEY = "meco_core_support_config";
    private static final String DEFAULT_KEY = "default";

    private static final String TAG = "Meco.MecoConfigCenter";

    private static final MecoConfigCenter INSTANCE = new MecoConfigCenter();

    /**
     * Parsed config, or null when absent or unparseable; its top level holds per-core-version
     * sections and a "default" section, each mapping list keys to JSON arrays.
     */
    private JSONObject mecoConfig;

    private MecoConfigCenter() {}

    public static MecoConfigCenter getInstance() {
        return INSTANCE;
    }

    private MecoConfigDelegate mecoConfigDelegate;

    public void init(MecoConfigDelegate mecoConfigDelegate) {
        this.mecoConfigDelegate = mecoConfigDelegate;
        if (null != mecoConfigDelegate) {
            // Registering the listener and then reading the current value means later updates
            // re-run parseMecoConfig on this same singleton.
            mecoConfigDelegate.registerListener(ENABLE_CONFIG_KEY, new ConfigUpdateListener());
            String config = mecoConfigDelegate.getConfig(ENABLE_CONFIG_KEY, null);
            parseMecoConfig(config);
        } else {
            MLog.w(TAG, "MecoConfigCenter: mecoConfigDelegate is null");
        }
    }

    /**
     * Checks stop at the first failure in this order: config present, brand not blacklisted, model
     * not blacklisted, SDK inside a supported range; each failure sends its DowngradeReport and,
     * for the list and SDK checks, a MecoInitReport tagged with the reason.
     */
    public boolean isMecoEnabled() {
        if (mecoConfig == null) {
            MLog.i(TAG, "mecoConfig is null, not use meco");
            DowngradeReport.mecoEnableConfigNotExist();
            return false;
        }
        if (isPhoneBrandBlocked()) {
            DowngradeReport.phoneBrandBlackList();
            MecoInitReport.trackBlackList(false, "IN_PHONE_BRAND_BLACKLIST");
            return false;
        }
        if (isPhoneModelBlocked()) {
            DowngradeReport.phoneModelBlackList();
            MecoInitReport.trackBlackList(false, "IN_PHONE_MODEL_BLACKLIST");
            return false;
        }
        // Reached only when neither blacklist matched, so the blacklist stage is reported as
        // passed before the SDK filter runs.
        MecoInitReport.trackBlackList(true, null);
        if (!isAndroidSdkSupported()) {
            DowngradeReport.androidSdkNotSupport();
            MecoInitReport.trackRomFilter(false, "ANDROID_SDK_NOT_MATCH");
            return false;
        }
        MecoInitReport.trackRomFilter(true, null);
        return true;
    }

    public boolean isMecoCoreVersionEnabled(String mecoCoreVer) {
        if (!isMecoCoreVersionMatched(mecoCoreVer)) {
            MLog.w(TAG, "isMecoCoreVersionEnabled: disable mecoCoreVer %s", mecoCoreVer);
            DowngradeReport.mecoCoreVersionNotSupport();
            return false;
        }
        return true;
    }

    /**
     * Brand matching ignores case, since both the entries and Build.BRAND are lowercased: an entry
     * "Foo" blocks a device whose brand is "foo". An empty or missing list blocks nothing.
     */
    private boolean isPhoneBrandBlocked() {
        JSONArray phoneBrandList = getConfigArray(PHONE_BRAND_BLACK_LIST_KEY);
        if (phoneBrandList == null || phoneBrandList.length() == 0) {
            MLog.i(TAG, "phoneBrandList is null, return false");
            return false;
        }
        String phoneBrand = TextUtils.isEmpty(Build.BRAND) ? null : Build.BRAND.toLowerCase();
        if (TextUtils.isEmpty(phoneBrand)) {
            MLog.i(TAG, "phoneBrand is empty, return false");
            return false;
        }
        for (int i = 0; i < phoneBrandList.length(); i++) {
            if (TextUtils.equals(phoneBrandList.optString(i).toLowerCase(), phoneBrand)) {
                MLog.i(TAG, "%s in phoneBrandBlackList, return true", Build.BRAND);
                return true;
            }
        }
        return false;
    }

    /**
     * Entries are compared with Build.MODEL exactly, case included; the lowercased phoneModel only
     * decides whether the model is empty. An empty or missing list blocks nothing.
     */
    private boolean isPhoneModelBlocked() {
        JSONArray phoneModelList = getConfigArray(PHONE_MODEL_BLACK_LIST_KEY);
        if (phoneModelList == null || phoneModelList.length() == 0) {
            MLog.i(TAG, "phoneModelList is null, return false");
            return false;
        }
        String phoneModel = TextUtils.isEmpty(Build.MODEL) ? null : Build.MODEL.toLowerCase();
        if (TextUtils.isEmpty(phoneModel)) {
            MLog.i(TAG, "phoneModel is empty, return false");
            return false;
        }
        for (int i = 0; i < phoneModelList.length(); i++) {
            if (TextUtils.equals(phoneModelList.optString(i), Build.MODEL)) {
                MLog.i(TAG, "%s in phoneModelBlackList, return true", Build.MODEL);
                return true;
            }
        }
        return false;
    }

    /**
     * An empty or missing list means no SDK is supported, the opposite of the blacklists. Each
     * entry is an inclusive range: with {"min":21,"max":30}, SDK 29 matches and 31 does not.
     */
    private boolean isAndroidSdkSupported() {
        JSONArray supportSdkList = getConfigArray(ANDROID_SDK_SUPPORT_CONFIG_KEY);
        if (supportSdkList == null || supportSdkList.length() == 0) {
            MLog.i(TAG, "supportSdkList is null, return false");
            return false;
        }
        int androidSdkVersion = Build.VERSION.SDK_INT;
        for (int i = 0; i < supportSdkList.length(); i++) {
            JSONObject config = supportSdkList.optJSONObject(i);
            if (config != null) {
                // optInt yields 0 for a missing field, so an entry without "max" matches no real
                // SDK level.
                int min = config.optInt("min");
                int max = config.optInt("max");
                if (androidSdkVersion >= min && androidSdkVersion <= max) {
                    MLog.i(TAG, "sdk:%d support, min:%d, max:%d", androidSdkVersion, min, max);
                    return true;
                }
            }
        }
        MLog.i(TAG, "%d not match supportSdkList, return false", androidSdkVersion);
        return false;
    }

    /**
     * An empty or missing list, or an empty version, gives false; otherwise the first entry whose
     * inclusive range, compared with compareSemanticVersion, contains the version gives true.
     */
    private boolean isMecoCoreVersionMatched(String mecoCoreVer) {
        JSONArray mecoCoreList = getConfigArray(MECO_CORE_SUPPORT_CONFIG_KEY);
        if (mecoCoreList == null || mecoCoreList.length() == 0) {
            MLog.i(TAG, "mecoCoreList is null, return false");
            return false;
        }
        MLog.i(TAG, "current Meco version: %s", mecoCoreVer);
        if (TextUtils.isEmpty(mecoCoreVer)) {
            MLog.i(TAG, "isMecoCoreVersionMatched: meco version %s, there is no semantic MecoCore, return false", mecoCoreVer);
            return false;
        }

        for (int i = 0; i < mecoCoreList.length(); i++) {
            JSONObject config = mecoCoreList.optJSONObject(i);
            if (config != null) {
                String min = config.optString("sv_min");
                String max = config.optString("sv_max");

                // The string bounds sv_min and sv_max are preferred; if either is empty, both are
                // rebuilt from the integer min and max behind the semantic version prefix, so a
                // half-filled string pair is ignored entirely.
                if (TextUtils.isEmpty(min) || TextUtils.isEmpty(max)) {
                    min = MecoFs.getSemanticVersionPrefix() + config.optInt("min");
                    max = MecoFs.getSemanticVersionPrefix() + config.optInt("max");
                }

                if ((MecoCoreUtil.compareSemanticVersion(mecoCoreVer, min) >= 0) &&
                        (MecoCoreUtil.compareSemanticVersion(max, mecoCoreVer) >= 0)) {
                    MLog.i(TAG, "mecoVersion:%s support, min:%s, max:%s", mecoCoreVer, min, max);
                    return true;
                }
            }
        }
        MLog.i(TAG, "%s not match mecoCoreList %s, return false", mecoCoreVer, mecoCoreList.toString());
        return false;
    }

    /**
     * Empty input and parse failures both leave mecoConfig null, which makes isMecoEnabled and
     * isMecoCoreVersionEnabled return false until a valid update arrives.
     */
    private void parseMecoConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            MLog.i(TAG, "mecoConfig is null");
            mecoConfig = null;
        } else {
            try {
                mecoConfig = new JSONObject(config);
            } catch (Throwable t) {
                mecoConfig = null;
                MLog.e(TAG, "parseMecoConfig fail", t);
            }
        }
    }

    /**
     * With a running core version of 5, the array comes from mecoConfig["5"][key] when that
     * section has the key, else from mecoConfig["default"][key]. A version section holding the key
     * as a non-array gives null with no fallback.
     */
    private JSONArray getConfigArray(String key) {
        JSONObject defaultConfig = null;
        if (mecoConfig == null) {
            return null;
        }

        String mecoVersionStr = String.valueOf(InternalMeco.getInstance().getCoreVersion());

        MLog.i(TAG, "mecoVersionStr:%s", mecoVersionStr);
        if (mecoConfig.has(mecoVersionStr)) {
            defaultConfig = mecoConfig.optJSONObject(mecoVersionStr);
            if (defaultConfig != null && defaultConfig.has(key)) {
                MLog.d(TAG, "getConfig %s, from meco version:%s", defaultConfig.optJSONArray(key), mecoVersionStr);
                return defaultConfig.optJSONArray(key);
            }
        }
        defaultConfig = mecoConfig.optJSONObject(DEFAULT_KEY);
        MLog.d(TAG, "getConfig from default key");
        if (defaultConfig == null) {
            MLog.i(TAG, "defaultConfig is null, return null");
            return null;
        }
        return defaultConfig.optJSONArray(key);
    }

    /**
     * As an inner class it writes the enclosing singleton's field; each update replaces the whole
     * config, and an empty one clears it.
     */
    public class ConfigUpdateListener implements MecoConfigListener {
        @Override
        public void onUpdate(String newConfig) {
            MLog.i(TAG, "onConfigChanged %s", newConfig);
            parseMecoConfig(newConfig);
        }
    }
}
