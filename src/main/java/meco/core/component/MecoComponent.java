/*
 * Checks whether a component package on disk may be used, and manages marker files and a key/value
 * extra-data file in its source directory. Subclasses supply the config, file paths, sizes and
 * digests. The private isAvailable chain runs checks in a fixed order, stops at the first failure,
 * reports that failure, and reports per-step timings only when every check passes. Digest,
 * native-library and signature outcomes are cached per instance. The Android S decision is cached
 * once for the whole process. Extra data is written to disk by setCompExtraData, but
 * getCompExtraData only sees it after loadDataToProperties has read the file.
 */
package meco.core.component;

import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.android.meco.base.utils.CloseableUtils;
import com.android.meco.base.utils.FileUtils;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.ProcessUtils;
import com.android.meco.base.utils.TimecostRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import meco.core.InternalMeco;
import meco.core.VersionInfo;
import meco.core.utils.MecoAndroidSPolicy;
import meco.core.utils.MecoCoreUtil;
import meco.core.utils.RsaDecrypter;
import meco.logger.MLog;
import meco.statistic.idkey.impl.ComponentVerifyReport;
import meco.statistic.kv.info.MecoSoLibVerifyInfo;
import meco.statistic.kv.info.time.MecoComponentVerifyTimecostInfo;
import meco.statistic.kv.info.time.MecoSoLibVerifyTimecostInfo;

public abstract class MecoComponent implements Comparable<MecoComponent> {

    /**
     * Built once during construction from toString, so each log line identifies the component
     * instance that wrote it.
     */
    private final String TAG = "Meco.MecoComponent_" + this.toString();
    /**
     * If a file with this name exists in the source directory, every availability check fails at
     * the poison step; markIllegal creates it.
     */
    public static final String POISON_FILE_NAME = "poison";
    private static final String COMP_EXTRA_FILE = "compExtraData";
    /**
     * Created by markUpdate and removed by deleteMarkUpdate; no method shown here reads it.
     */
    public static final String UPDATE_FILE_NAME = "markUpdate";

    /**
     * Tri-state caches: null means not computed yet. Once a check stores true or false, later
     * calls return that value for the life of the instance, and nothing here resets it.
     */
    private Boolean isMd5Available;
    private Boolean isQuickMd5Available;
    private Boolean isSignatureAvailable;
    private Boolean isJniLibAvailable;

    /**
     * Static, so the first decision computed from any instance's config is reused by all
     * instances. It is assigned only when the check completes without an exception.
     */
    private static volatile AtomicBoolean useMecoOnAndroidS;

    /**
     * Public key passed to RsaDecrypter to recover the value carried in the config signature.
     */
    private static final String RSA_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAzH8q0+dtUWGu9l13gywI\n" +
            "mDYVF3FN8VKfyoAKS1vRQlXKslPf45oQSOgIWbC/jsQz+tp4etnJ98VUtKNm4Vsq\n" +
            "Vj0/dZ8R7//nqfVl513pN1tBZGPoguRaexG3bRmWrIC6yX1ppHx9G2Y7G2TBq/s/\n" +
            "9gYOvk2nZYrb8Aa6l9ORhE2qSQ0qn2t3FUtGS7AbL0THfOY+7EoV1R4KCKz+Cfi1\n" +
            "Psh/1+4x9V6KP+58imF+n3Xb3DL1FA6xlxDDIvSOREDK2BTFAALo7Q/NxsKbwVq3\n" +
            "xet6jhZrYKOTnN7FAQudsUv8TPOL6tViJ5ZFPJpsD/8QBcTCIFk1EhNAII9jjIpl\n" +
            "CwIDAQAB";
    
    /**
     * Called many times during one verification; each check treats a null config as a failure.
     */
    public abstract MecoComponentConfig getConfig();
    public abstract String getJniLibsPath();
    public abstract boolean isComponentExist();

    /**
     * Compared case-insensitively with the config quick digest in quick mode. The config quick
     * digest is also the value the signature must decrypt to.
     */
    public abstract String getApkMd5Quick();
    public abstract String getJniLibMd5Quick(MecoComponentConfig.JniLibBean libBean);
    public abstract String getApkMd5();
    public abstract long getApkSize();
    public abstract String getApkFilePath();
    public abstract String getSrcDirPath();

    /**
     * Stays null until loadDataToProperties finds and reads the extra-data file. setCompExtraData
     * writes only to disk and does not update this field.
     */
    @Nullable
    private Properties properties;

    /**
     * Full verification: the APK step compares getApkMd5 against the config digest.
     */
    public boolean isAvailable() {
        return this.isAvailable(false);
    }

    /**
     * Same chain as full verification, except the APK step uses the quick digest pair instead of
     * the full digest.
     */
    public boolean isAvailableQuick() {
        return this.isAvailable(true);
    }

    /**
     * Existence is checked first because the later checks read the config and files from the
     * component directory.
     */
    private boolean isAvailable(boolean quick) {
        // 0: 检查组件是否存在
        if (!isComponentExist()) {
            MLog.i(TAG, "isAvailable: component not exist");
            return false;
        }

        MecoComponentVerifyTimecostInfo.MecoComponentVerifyTimecostInfoBuilder infoBuilder = MecoComponentVerifyTimecostInfo.MecoComponentVerifyTimecostInfoBuilder.aMecoComponentVerifyTimecostInfo();
        // Timer started before the config is read, so the first recorded step includes config I/O.
        TimecostRecord configIOTimeCost = TimecostRecord.obtaion();

        // 1: 读配置，如果配置都不能读出来，那一定有问题
        if (getConfig() == null) {
            MLog.w(TAG, "isAvailable: getConfig failed");
            ComponentVerifyReport.configIOFailed();
            return false;
        }
        // Each timing is attached only after its step passes. An early return skips build, so no
        // timing report is sent for a failed verification.
        infoBuilder.withConfigIo(configIOTimeCost.recycle());

        // 2: 检查当前 MecoSDK 的版本是否兼容，是否兼容该组件
        if (!isMecoSDKVersionCompatible()) {
            MLog.w(TAG, "isAvailable: meco sdk version incompatible");
            ComponentVerifyReport.mecoSDKVersionIncompatible();
            return false;
        }

        //优先验证毒丸文件的存在与否
        if (!isFullMd5Available()) {
            MLog.w(TAG, "isAvailable: isFullMd5Available failed");
            ComponentVerifyReport.verifyFullMd5Failed();
            return false;
        }

        // 3: 检查组件版本是否被接受
        TimecostRecord acceptedTimeCost = TimecostRecord.obtaion();
        if (!isAccepted()) {
            MLog.w(TAG, "isAvailable: isAccepted failed");
            ComponentVerifyReport.versionBelowSupport();
            return false;
        }
        infoBuilder.withSdkSupportVersion(acceptedTimeCost.recycle());

        // 4: 检查当前 API 等级是否在组件支持的范围内
        TimecostRecord apiLevelTimeCost = TimecostRecord.obtaion();
        if (!isApiLevelAvailable()) {
            ComponentVerifyReport.apiLevelFailed();
            return false;
        }
        infoBuilder.withApiLevel(apiLevelTimeCost.recycle());

        // 5: 检查组件 apk 的实际大小和配置里面写的大小是不是一样
        TimecostRecord apkSizeTimeCost = TimecostRecord.obtaion();
        if (!isApkSizeAvailable()) {
            ComponentVerifyReport.apkSizeFailed();
            return false;
        }
        infoBuilder.withApkSize(apkSizeTimeCost.recycle());

        // 6: 检查 JNI 库的 md5 值是不是有问题
        TimecostRecord jniVerifyTimeCost = TimecostRecord.obtaion();
        // Stops at the first native library whose digest does not match.
        if (!isJniLibAvailableQuick()) {
            ComponentVerifyReport.soMd5Failed();
            return false;
        }
        infoBuilder.withSoVerify(jniVerifyTimeCost.recycle());

        //校验MD5, 快速验证时使用 quick md5
        TimecostRecord md5TimeCost = TimecostRecord.obtaion();
        if (!quick && !isMd5Available()) {
            return false;
        }
        if (quick && !isMd5AvailableQuick()) {
            ComponentVerifyReport.apkMd5Failed();
            return false;
        }

        // The digest timing goes to a different report field depending on the mode.
        if (quick) {
            infoBuilder.withApkQuickMd5(md5TimeCost.recycle());
        } else {
            infoBuilder.withApkMd5(md5TimeCost.recycle());
        }

        //校验签名
        TimecostRecord signatureTimeCost = TimecostRecord.obtaion();
        // Runs in both modes and always compares against the config quick digest, even in full
        // mode.
        if (!isSignatureAvailable()) {
            ComponentVerifyReport.verifySignatureFailed();
            return false;
        }
        infoBuilder.withSignatureVerify(signatureTimeCost.recycle());

        // Reached only when every step passed.
        infoBuilder.build().asyncReport();
        return true;
    }

    /**
     * Returns an empty string when the config cannot be read; the two getters below follow the
     * same rule.
     */
    public String getVersion() {
        if (getConfig() == null) {
            return "";
        }
        return getConfig().getVersion();
    }

    public String getChromiumVersion() {
        if (getConfig() == null) {
            return "";
        }
        return getConfig().getChromiumVersion();
    }

    public String getFeatures() {
        if (getConfig() == null) {
            return "";
        }
        return getConfig().getFeatures();
    }

    /**
     * Returns a new HashMap copied from the loaded properties, so changes to it do not affect the
     * stored data. The map is empty if nothing was loaded.
     */
    public Map<String, String> getCompExtraData() {
        Map<String, String> data = new HashMap<>();
        if (properties != null) {
            Set<String> keys = properties.stringPropertyNames();
            for (String key : keys) {
                data.put(key, properties.getProperty(key));
            }
        }
        MLog.i(TAG, "getCompExtraData: %s", data);
        return data;
    }

    /**
     * Merges into any existing file rather than replacing it. For example, a file holding a=1,b=2
     * and data {b=3,c=4} ends up as a=1,b=3,c=4. Returns silently if the directory path is empty
     * or data is null.
     */
    public void setCompExtraData(Map<String, String> data) {
        try {
            final String srcDir = getSrcDirPath();
            if (TextUtils.isEmpty(srcDir) || data == null) {
                return;
            }
            File file = new File(srcDir, COMP_EXTRA_FILE);
            FileUtils.createFileIfNotExist(file);
            writeDataToFileInProperties(file, data);
        } catch (IOException e) {
            MLog.e(TAG, "setCompExtraData: ", e);
        }
    }

    /**
     * Creating the poison file makes every later isAvailable call on this directory return false
     * at the poison step.
     */
    public void markIllegal() {
        try {
            final File poisonFile = new File(getSrcDirPath(), POISON_FILE_NAME);
            FileUtils.createFileIfNotExist(poisonFile);
        } catch (IOException e) {
            MLog.e(TAG, "markIllegal: create file failure", e);
        }
    }


    public void markUpdate() {
        try {
            final File updateFile = new File(getSrcDirPath(), UPDATE_FILE_NAME);
            FileUtils.createFileIfNotExist(updateFile);
        } catch (IOException e) {
            MLog.e(TAG, "markUpdate: create file failure", e);
        }
    }

    /**
     * IOException from the delete is logged and not rethrown.
     */
    public void deleteMarkUpdate() {
        try {
            final File markUpdateFile = new File(getSrcDirPath(), UPDATE_FILE_NAME);
            FileUtils.forceDelete(markUpdateFile);
        } catch (IOException e) {
            MLog.e(TAG, "deleteMarkUpdate: ", e);
        }
    }

    /**
     * 判断是否存在毒丸文件
     *
     * @return 是否存在毒丸文件：true->不存在，false->存在
     */
    private boolean isFullMd5Available() {
        final File poisonFile = new File(getSrcDirPath(), POISON_FILE_NAME);
        return !poisonFile.exists();
    }

    /**
     * Does nothing when the directory path is empty or the file is absent; in that case a
     * previously loaded field is left as it was.
     */
    public void loadDataToProperties() {
        try {
            final String srcDirPath = getSrcDirPath();
            if (TextUtils.isEmpty(srcDirPath)) {
                return;
            }
            final File compExtraDataFile = new File(srcDirPath, COMP_EXTRA_FILE);
            if (!compExtraDataFile.exists()) {
                return;
            }
            // The field is replaced before reading, so a failed read leaves it empty or partly
            // filled, not holding the earlier contents.
            properties = new Properties();
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(compExtraDataFile);
                properties.load(fis);
                MLog.i(TAG, "loadDataToProperties: load data success");
            } catch (IOException e) {
                MLog.e(TAG, "loadDataToProperties: ", e);
            } finally {
                CloseableUtils.closeQuietly(fis);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Entry keys and values must be non-null, because Properties.setProperty rejects null and only
     * IOException is caught.
     */
    private void writeDataToFileInProperties(File file, Map<String, String> data) {
        try {
            Properties properties = null;
            FileInputStream fis = null;
            FileOutputStream output = null;
            try {
                properties = new Properties();
                fis = new FileInputStream(file);
                // The existing contents must be loaded before the output stream opens.
                // FileOutputStream truncates the file, so opening it first would discard the
                // stored entries.
                properties.load(fis);
                output = new FileOutputStream(file);
                Set<Map.Entry<String, String>> entries = data.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    properties.setProperty(entry.getKey(), entry.getValue());
                }
                // Writes back every entry, both old and overlaid.
                properties.store(output, "");
                MLog.i(TAG, "writeDataToFileInProperties: compExtraData: %s", data);
            } catch (IOException e) {
                MLog.e(TAG, "writeDataToFileInProperties: ", e);
            } finally {
                CloseableUtils.closeQuietly(fis);
                CloseableUtils.closeQuietly(output);
            }
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * 检查当前 API 等级在不在组件配置指定的范围内
     *
     * @return 当前版本的 API 在不在被接受的范围内
     */
    private boolean isApiLevelAvailable() {
        // On API level S and above, an allowing policy skips the min/max range entirely.
        MecoComponentConfig config = getConfig();
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.S && isUseMecoOnAndroidS(config)) {
            //Android S 及以上由 isUseMecoOnAndroidS 决定是否放行
            return true;
        }

        // The range is inclusive. With min 21 and max 30, API 30 passes; API 31 fails unless the
        // Android S policy above already returned true.
        if (config.getMinApiLevel() <= apiLevel && config.getMaxApiLevel() >= apiLevel) {
            return true;
        }

        MLog.i(TAG, "isAvailable: out of api level range, min %d, max %d, current %d", config.getMinApiLevel(), config.getMaxApiLevel(), apiLevel);
        return false;
    }

    /**
     * 检查组件版本是否被接受
     *
     * @return 组件版本不低于可接受的最小版本，且业务方接受该版本
     */
    private boolean isAccepted() {
        // Two gates: the version must be at least the accepted minimum core version, and then the
        // delegate must accept it.
        MecoComponentConfig config = getConfig();

        boolean isCompVersionAccepted = false;
        //组件版本不能低于可接受的最小版本
        if (config != null && MecoCoreUtil.compareSemanticVersion(config.getVersion(), VersionInfo.getAcceptedMinCoreVersion()) >= 0) {

            // 交由业务方判断是否接受该版本
            isCompVersionAccepted = InternalMeco.getInstance().getMecoDelegate().isMecoCoreVersionAccepted(config.getVersion());
        }

        if (!isCompVersionAccepted) {
            MLog.i(TAG, "isAccepted: fail, comp version %s", config.getVersion());
        }
        return isCompVersionAccepted;
    }

    /**
     * 检查当前组件的实际大小和 config 文件约定的大小是否相同
     *
     * @return 组件 apk 的实际大小和 config 文件约定的大小是否相同
     */
    private boolean isApkSizeAvailable() {
        MecoComponentConfig config = getConfig();
        // Requires exact equality, so an APK that is one byte short or long fails.
        if (getApkSize() != config.getSize()) {
            MLog.w(TAG, "isAvailable: size failed, apk.size %d, config.size %d", getApkSize(), config.getSize());
            return false;
        }
        return true;
    }


    /**
     * 检查组件 apk 的 md5 和 config 文件约定的 md5 是否相同
     *
     * @return 组件 apk 的 md5 和 config 文件约定的 md5 是否相同
     */
    private boolean isMd5Available() {
        if (isMd5Available != null) {
            return isMd5Available;
        }
        MecoComponentConfig config = getConfig();
        if (config == null) {
            isMd5Available = false;
            return isMd5Available;
        }
        String md5 = getApkMd5();
        // An empty config digest always fails. The comparison ignores case, so "AB12" matches
        // "ab12".
        if (!TextUtils.isEmpty(config.getMd5()) && config.getMd5().equalsIgnoreCase(md5)) {
            isMd5Available = true;
            return isMd5Available;
        }
        MLog.w(TAG, "isMd5Available: md5 fail, config.md5 %s, read.md5 %s", config.getMd5(), md5);
        isMd5Available = false;
        return isMd5Available;
    }

    private boolean isMd5AvailableQuick() {
        if (isQuickMd5Available != null) {
            return isQuickMd5Available;
        }
        MecoComponentConfig config = getConfig();
        if (config == null) {
            isQuickMd5Available = false;
            return isQuickMd5Available;
        }
        String quickMd5 = getApkMd5Quick();
        // Same rules as the full digest, applied to the quick digest pair.
        if (!TextUtils.isEmpty(config.getQuickMd5()) && config.getQuickMd5().equalsIgnoreCase(quickMd5)) {
            isQuickMd5Available = true;
            return isQuickMd5Available;
        }
        MLog.w(TAG, "isMd5AvailableQuick: quick md5 fail, config.quick_md5 %s, read.quick_md5 %s", config.getQuickMd5(), quickMd5);
        isQuickMd5Available = false;
        return isQuickMd5Available;
    }

    private boolean isSignatureAvailable() {
        if (isSignatureAvailable != null) {
            return isSignatureAvailable;
        }
        MecoComponentConfig config = getConfig();
        if (config == null) {
            MLog.w(TAG, "isSignatureAvailable: config is null");
            isSignatureAvailable = false;
            return isSignatureAvailable;
        }

        String signature = config.getSignature();
        if (TextUtils.isEmpty(signature)) {
            MLog.w(TAG, "isSignatureAvailable: config.signature is empty");
            isSignatureAvailable = false;
            return isSignatureAvailable;
        }

        // The signature is Base64-decoded, then decrypted with the public key. The result must
        // equal the config quick digest with case-sensitive equals, unlike the case-insensitive
        // digest comparisons.
        byte[] data = Base64.decode(signature, Base64.DEFAULT);
        String decrypted = RsaDecrypter.decrypt(data, RSA_PUBLIC_KEY);
        if (!TextUtils.isEmpty(decrypted) && decrypted.equals(config.getQuickMd5())) {
            isSignatureAvailable = true;
            return isSignatureAvailable;
        }
        MLog.w(TAG, "isSignatureAvailable: signature not available, decrypted %s, quickMd5 %s", ObjectUtils.toString(decrypted), ObjectUtils.toString(config.getQuickMd5()));
        isSignatureAvailable = false;
        return isSignatureAvailable;
    }

    private boolean isJniLibAvailableQuick() {
        if (isJniLibAvailable != null) {
            return isJniLibAvailable;
        }
        MecoComponentConfig config = getConfig();
        if (config == null) {
            isJniLibAvailable = false;
            return isJniLibAvailable;
        }
        // Starts as true, so a config with a null library list passes this step.
        isJniLibAvailable = true;
        List<MecoComponentConfig.JniLibBean> jniLibList = config.getJniLib();
        if (jniLibList != null) {
            for (MecoComponentConfig.JniLibBean jniLibBean : jniLibList) {
                MecoSoLibVerifyInfo.MecoSoLibVerifyInfoBuilder infoBuilder = MecoSoLibVerifyInfo.MecoSoLibVerifyInfoBuilder.aMecoSoLibVerifyInfo();
                TimecostRecord verifyTimeCost = TimecostRecord.obtaion();
                infoBuilder.withLibName(jniLibBean.getLibName());
                // A failing library ends the loop and leaves the cached result false. A timing
                // report is sent only for each library that passed before it.
                if (!checkJniLibMd5Quick(jniLibBean)) {
                    MLog.i(TAG, "isJniLibAvailableQuick: invalid lib %s", ObjectUtils.toString(jniLibBean));
                    infoBuilder.withResult("2");
                    isJniLibAvailable = false;
                    break;
                } else {
                    MLog.i(TAG, "isJniLibAvailableQuick: valid lib %s", ObjectUtils.toString(jniLibBean));
                    infoBuilder.withResult("1");
                    // 异步上报 so 库校验耗时
                    MecoSoLibVerifyTimecostInfo.MecoSoLibVerifyTimecostInfoBuilder.aMecoSoLibVerifyTimecostInfo().withTimecost(verifyTimeCost.recycle()).build().asyncReport();
                }
            }
        }
        return isJniLibAvailable;
    }

    private boolean checkJniLibMd5Quick(MecoComponentConfig.JniLibBean jniLibBean) {
        // A library entry without a configured quick digest counts as a failure.
        if (jniLibBean == null || TextUtils.isEmpty(jniLibBean.getQuickMd5X())) {
            MLog.w(TAG, "checkJniLibMd5Quick: illegal arg %s", ObjectUtils.toString(jniLibBean));
            return false;
        }
        String configMd5 = jniLibBean.getQuickMd5X();
        String fileMd5 = getJniLibMd5Quick(jniLibBean);
        // Case-insensitive match between the configured digest and the one computed by the
        // subclass.
        boolean res = configMd5.equalsIgnoreCase(fileMd5);
        if (!res) {
            MLog.i(TAG, "checkJniLibMd5Quick %s failed, configMd5:%s, localCalculateMd5:%s", jniLibBean.getLibName(), configMd5, fileMd5);
        }
        return res;
    }

    private boolean isMecoSDKVersionCompatible() {
        MecoComponentConfig config = getConfig();
        if (config == null) {
            return false;
        }

        // A lower SDK version fails; for example, SDK 5 against a configured minimum of 6 returns
        // false.
        if (VersionInfo.getSdkVersion() < config.getMinMecoSDKVersion()) {
            MLog.w(TAG, "isMecoSDKVersionCompatible: incompatible, cur mecoSDK %d, mecoCore config %d", VersionInfo.getSdkVersion(), config.getMinMecoSDKVersion());
            return false;
        }

        return true;
    }

    /**
     * The result is cached in the static field, so the config of the first instance to reach this
     * decides for every instance.
     */
    private boolean isUseMecoOnAndroidS(MecoComponentConfig config) {
        if (useMecoOnAndroidS != null) {
            return useMecoOnAndroidS.get();
        }

        try {
            final String version = config.getVersion();
            // For a 64-bit process the version must be at least 500.7.0; for a 32-bit process, at
            // least 0.7.0. A result of -1 means lower, so a 64-bit process with 500.6.9 gets
            // false, and that false is cached.
            if (
                    ProcessUtils.is64Process() && MecoCoreUtil.compareSemanticVersion(version, "500.7.0") == -1
                            || !ProcessUtils.is64Process() && MecoCoreUtil.compareSemanticVersion(version, "0.7.0") == -1
            ) {
                //Meco在Android S下运行, meco版本不能低于0.7.0/500.7.0
                MLog.i(TAG, "isUseMecoOnAndroidS, do not use meco on android s below meco 0.7.0/500.7.0");
                useMecoOnAndroidS = new AtomicBoolean(false);
                return useMecoOnAndroidS.get();
            }

            // Above the version floor, the outcome comes from MecoAndroidSPolicy and is cached.
            useMecoOnAndroidS = new AtomicBoolean(MecoAndroidSPolicy.shouldUseMecoOnAndroidS());
            MLog.i(TAG, "isUseMecoOnAndroidS, useMecoOnAndroidS: %b", useMecoOnAndroidS.get());
            return useMecoOnAndroidS.get();
        } catch (Exception e) {
            // Returns false without caching, so the next call runs the check again.
            MLog.e(TAG, "isUseMecoOnAndroidS: ", e);
            return false;
        }
    }

    /**
     * 按组件配置的版本号比较
     */
    @Override
    public int compareTo(MecoComponent mecoComponent) {
        // A null argument sorts below this component. A null config sorts below a non-null one,
        // and two identical config references compare equal.
        if (this == mecoComponent) {
            return 0;
        }
        if (mecoComponent == null) {
            return 1;
        }
        MecoComponentConfig thisConfig = this.getConfig();
        MecoComponentConfig targetConfig = mecoComponent.getConfig();
        if (thisConfig == targetConfig) {
            return 0;
        }
        if (thisConfig == null) {
            return -1;
        } else if (targetConfig == null) {
            return 1;
        }
        // Otherwise orders by the semantic version strings in the two configs.
        return MecoCoreUtil.compareSemanticVersion(thisConfig.getVersion(), targetConfig.getVersion());
    }
}
