/*
 * Parses a component's JSON description into a config object and answers naming and version
 * questions about it. fromStringByJSON is the entry point. It reads each top-level key with
 * org.json's opt accessors, so a missing key becomes an empty string or 0 rather than an error,
 * and it builds one JniLibBean per jniLib array entry through parseJniLibBean. Any failure,
 * including one unusable jniLib entry, yields null instead of a partial config. getApkExtension
 * and getRealPluginName both switch on MecoAndroidSPolicy.shouldUseApkSymbolicLink, and getVersion
 * prefers the semantic version string over the numeric one.
 */
package meco.core.component;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import meco.core.fs.MecoFs;
import meco.core.utils.MecoAndroidSPolicy;
import meco.logger.MLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Meco组件配置
 */
public class MecoComponentConfig {
    private static final String TAG = "Meco.MecoComponentConfig";

    public static final String APK_EXTENSION = ".apk";
    /**
     * getApkExtension returns this in place of ".apk" when
     * MecoAndroidSPolicy.shouldUseApkSymbolicLink() is true.
     */
    public static final String APK_EXTENSION_ON_ANDROID_S = "Apk";
    /**
     * Under the same policy, getRealPluginName substitutes this for any non-empty pluginName.
     */
    public static final String SYSTEM_WEB_VIEW_APK = "SystemWebViewApk";
    public static final String SYSTEM_WEB_VIEW_DOT_APK = "SystemWebView.apk";

    /**
     * JSON keys read by fromStringByJSON. QUICK_MD5 is also the key for each jniLib entry's quick
     * hash and the Gson name of JniLibBean.quickMd5X.
     */
    private static final String PLUGIN_NAME = "pluginName";
    private static final String SIZE = "size";
    private static final String MD5 = "md5";
    private static final String QUICK_MD5 = "quickMd5";
    private static final String MIN_API_LEVEL = "minApiLevel";
    private static final String MAX_API_LEVEL = "maxApiLevel";
    private static final String VERSION = "version";
    private static final String SEMANTIC_VERSION = "semanticVersion";
    private static final String JNI_LIB = "jniLib";
    private static final String MIN_MECO_SDK_VERSION = "minMecoSDKVersion";
    private static final String SIGNATURE = "signature";
    private static final String CHROMIUM_VERSION = "chromiumVersion";
    private static final String LIB_NAME = "libName";
    private static final String IMAGE_UUID = "imageUuid";
    private static final String FEATURES = "features";

    private String features;
    private String pluginName;
    private int size;
    private String md5;
    private String quickMd5;
    private int minApiLevel;
    private int maxApiLevel;
    /**
     * getVersion uses this numeric version only when semanticVersion is empty.
     */
    private int version;
    private String semanticVersion;
    /**
     * Non-null after a successful parse, and empty when the JSON has no jniLib array.
     */
    private List<JniLibBean> jniLib;
    private String signature;
    private int minMecoSDKVersion;
    private String chromiumVersion;

    /**
     * From String by JSON
     *
     * @param jsonStr 组件的Json
     * @return 解析得到的配置，失败时返回null
     */
    @Nullable
    public static MecoComponentConfig fromStringByJSON(String jsonStr) {
        MLog.i(TAG, "fromStringByJSON, parse %s", jsonStr);
        MecoComponentConfig config = new MecoComponentConfig();
        try {
            // Null and empty input both return null here, before any JSON parsing is attempted.
            if (TextUtils.isEmpty(jsonStr)) {
                MLog.i(TAG, "fromStringByJSON: jsonStr is null");
                return null;
            }
            // Malformed JSON throws here, and the catch below turns that into a null result.
            JSONObject object = new JSONObject(jsonStr);
            config.pluginName = object.optString(PLUGIN_NAME);
            // optInt coerces numeric strings, so "1024" becomes 1024. It falls back to 0 for a
            // missing or non-numeric value.
            config.size = object.optInt(SIZE);
            config.md5 = object.optString(MD5);
            config.quickMd5 = object.optString(QUICK_MD5);
            config.minApiLevel = object.optInt(MIN_API_LEVEL);
            config.maxApiLevel = object.optInt(MAX_API_LEVEL);
            config.version = object.optInt(VERSION);
            config.semanticVersion = object.optString(SEMANTIC_VERSION);
            // optJSONArray returns null when the key is absent or is not an array, and jniLib then
            // stays an empty list.
            JSONArray array = object.optJSONArray(JNI_LIB);
            config.jniLib = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // optJSONObject gives null for an element that is not an object, and
                    // parseJniLibBean then returns null.
                    JniLibBean jniLibBean = parseJniLibBean(array.optJSONObject(i));
                    if (jniLibBean == null) {
                        MLog.i(TAG, "fromStringByJSON: jniLibBean is null");
                        // One bad entry discards the whole config, so callers never see a
                        // partially filled jniLib.
                        return null;
                    }
                    config.jniLib.add(jniLibBean);
                }
            }
            config.signature = object.optString(SIGNATURE);
            config.minMecoSDKVersion = object.optInt(MIN_MECO_SDK_VERSION);
            config.chromiumVersion = object.optString(CHROMIUM_VERSION);
            config.features = object.optString(FEATURES);
            return config;
        } catch (Exception e) {
            MLog.e(TAG, "fromStringByJSON: parse Json failed, ", e);
            return null;
        }
    }

    /**
     * 获取APK文件扩展名
     *
     * @return 扩展名
     */
    public static String getApkExtension() {
        if (MecoAndroidSPolicy.shouldUseApkSymbolicLink()) {
            return APK_EXTENSION_ON_ANDROID_S;
        }

        return APK_EXTENSION;
    }

    /**
     * Returns null for a null object. Each field falls back to an empty string when its key is
     * missing, so an empty object still yields a bean.
     */
    private static JniLibBean parseJniLibBean(JSONObject jo) {
        JniLibBean jniLibBean = new JniLibBean();
        if (jo == null) {
            return null;
        }

        try {
            jniLibBean.libName = jo.optString(LIB_NAME);
            // The JSON key is quickMd5, the same key as the component-level hash, but it is stored
            // under the field name quickMd5X.
            jniLibBean.quickMd5X = jo.optString(QUICK_MD5);
            jniLibBean.imageUuid = jo.optString(IMAGE_UUID);
            return jniLibBean;
        } catch (Exception e) {
            MLog.e(TAG, "parseJniLibBean: exception ", e);
        }

        return null;
    }

    public String getChromiumVersion() {
        return chromiumVersion;
    }

    public String getFeatures() {
        return features;
    }

    public List<JniLibBean> getJniLib() {
        return jniLib;
    }

    public int getMaxApiLevel() {
        return maxApiLevel;
    }

    public String getMd5() {
        return md5;
    }

    public int getMinApiLevel() {
        return minApiLevel;
    }

    public int getMinMecoSDKVersion() {
        return minMecoSDKVersion;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getQuickMd5() {
        return quickMd5;
    }

    /**
     * When the symbolic-link policy is on, any non-empty name is replaced by the fixed
     * SYSTEM_WEB_VIEW_APK. A null or empty pluginName is returned unchanged even then.
     */
    public String getRealPluginName() {
        if (!TextUtils.isEmpty(pluginName) && MecoAndroidSPolicy.shouldUseApkSymbolicLink()) {
            MLog.i(TAG, "getRealPluginName: %s", SYSTEM_WEB_VIEW_APK);
            return SYSTEM_WEB_VIEW_APK;
        }

        MLog.i(TAG, "getRealPluginName: %s", pluginName);
        return pluginName;
    }

    public String getSignature() {
        return signature;
    }

    public int getSize() {
        return size;
    }

    /**
     * Returns semanticVersion when it is non-empty. Otherwise it returns the MecoFs prefix
     * followed by the integer, so an unset semanticVersion with version 12 gives the prefix plus
     * "12".
     */
    public String getVersion() {
        if (!TextUtils.isEmpty(this.semanticVersion)) {
            return this.semanticVersion;
        } else {
            return MecoFs.getSemanticVersionPrefix() + version;
        }
    }

    public void setMinMecoSDKVersion(int minMecoSDKVersion) {
        this.minMecoSDKVersion = minMecoSDKVersion;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Writes semanticVersion, not the numeric version field, and getVersion then returns it in
     * preference to the number.
     */
    public void setVersion(String semanticVersion) {
        this.semanticVersion = semanticVersion;
    }

    @Override
    public String toString() {
        return "MecoComponentConfig{"
                + "pluginName='" + pluginName + '\''
                + ", size=" + size
                + ", md5='" + md5 + '\''
                + ", quickMd5='" + quickMd5 + '\''
                + ", minApiLevel=" + minApiLevel
                + ", maxApiLevel=" + maxApiLevel
                + ", version=" + version
                + ", semanticVersion='" + semanticVersion + '\''
                + ", jniLib=" + jniLib
                + ", signature='" + signature + '\''
                + ", minMecoSDKVersion=" + minMecoSDKVersion
                + ", chromiumVersion=" + chromiumVersion
                + '}';
    }

    public static class JniLibBean {
        private String libName;
        @SerializedName(QUICK_MD5)
        private String quickMd5X;
        private String imageUuid;

        public String getImageUuid() {
            return imageUuid;
        }

        public String getLibName() {
            return libName;
        }

        public String getQuickMd5X() {
            return quickMd5X;
        }

        public void setImageUuid(String imageUuid) {
            this.imageUuid = imageUuid;
        }

        @Override
        public String toString() {
            return "JniLibBean{"
                    + "libName='" + libName + '\''
                    + ", quickMd5X='" + quickMd5X + '\''
                    + ", imageUuid='" + imageUuid + '\''
                    + '}';
        }
    }
}
