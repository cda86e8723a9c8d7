/*
 * Represents a component stored as a directory: the config.json inside srcPath is parsed once, on
 * first need, and its real plugin name locates the APK whose size and MD5 hashes are reported,
 * while native library hashes come from the jni libs directory under the same path. getConfig
 * drives readConfig and substitutes an empty config when reading or parsing fails, so
 * getApkFilePath and getApkFile always receive a config object. getApkFile may create a symlink
 * when the APK named SystemWebViewApk is missing. The full MD5 is cached in apkMd5, while quick
 * hashes are recomputed on every call.
 */
package meco.core.component;

import android.os.Build;
import android.system.Os;
import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.utils.FileUtils;
import com.android.meco.base.utils.MD5;
import com.android.meco.base.utils.ObjectUtils;
import com.android.meco.base.utils.SimpleMd5;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

import meco.core.InternalMeco;
import meco.core.fs.MecoFs;
import meco.logger.MLog;
import meco.statistic.idkey.impl.ComponentVerifyReport;

public class DirMecoComponent extends MecoComponent {
    private static final String TAG = "Meco.DirMecoComponent";

    /**
     * Passed as the second argument to SimpleMd5.getHashString for both the APK quick hash and the
     * native library quick hash.
     */
    public static final int QUICK_MD5_BUFFER_SIZE = 50;
    public static final String CONFIG = "config.json";
    /**
     * Experiment key read in getApkFile; its default "true" means the symlink fallback runs unless
     * the delegate returns a value that does not parse as true.
     */
    public static final String AB_FALLBACK_SOFT_LINK = "ab_fallback_soft_link";

    private String srcPath;
    private String apkMd5;
    private MecoComponentConfig config;
    /**
     * Set in a finally block, so a failed read is not retried; getConfig then keeps an empty
     * config instead.
     */
    private boolean hasReadConfig;

    public DirMecoComponent(String srcDirPath) {
        this.srcPath = srcDirPath;
    }

    /**
     * Used only as a second parse attempt after the plain text parses to null; the text is
     * otherwise passed through unchanged.
     */
    private String fixConfigString(String json) {
        //修复config.json开头缺失“{"plu”的问题
        return "{\"plu" + json;
    }

    /**
     * Synchronized and guarded by hasReadConfig, so the file is read at most once per instance; a
     * missing file or a parser exception is logged and leaves config null.
     */
    private synchronized void readConfig() {
        if (hasReadConfig)
            return;
        try {
            String configString;
            MLog.i(TAG, "readConfig: parse config by json");
            File configFile = new File(srcPath, CONFIG);
            configString = FileUtils.readFileToString(configFile, Charset.defaultCharset());
            config = MecoComponentConfig.fromStringByJSON(configString);

            if (config == null) {
                MLog.i(TAG, "readConfig: parse config by json fail, try again");
                // If this retry also yields null, config stays null and getConfig replaces it with
                // an empty config.
                config = MecoComponentConfig.fromStringByJSON(fixConfigString(configString));
            }

        } catch (Exception e) {
            MLog.e(TAG, "readConfig: read config failed", e);
        } finally {
            hasReadConfig = true;
        }
        // Reached after success and after a caught failure alike, so the logged config may be
        // null.
        MLog.i(TAG, "readConfig: success %s", ObjectUtils.toString(config));
    }

    @Override
    public String getSrcDirPath() {
        return srcPath;
    }

    @Override
    public boolean isComponentExist() {
        return new File(srcPath).exists();
    }

    @Override
    public String getApkFilePath() {
        // Builds the path only; unlike getApkFile it neither checks that the file exists nor
        // creates the symlink fallback.
        String apkFileName = getConfig().getRealPluginName();
        return MecoFs.buildPath(srcPath, apkFileName);
    }

    private File getApkFile() {
        String apkFileName = getConfig().getRealPluginName();

        File apkFile = new File(srcPath, apkFileName);

        // The fallback applies only when the real plugin name is exactly "SystemWebViewApk" and no
        // file by that name exists yet.
        if (TextUtils.equals(apkFileName, "SystemWebViewApk") && !apkFile.exists()) {
            MecoConfigDelegate configDelegate = InternalMeco.getInstance().getMecoConfigDelegate();
            if (configDelegate != null && Boolean.parseBoolean(configDelegate.getMonikaExpValue(AB_FALLBACK_SOFT_LINK, "true"))) {
                File srcWebViewApkFile = new File(srcPath, "SystemWebView.apk");
                if (srcWebViewApkFile.exists()) {
                    // if the apk file is not exist, create a soft link to srcWebViewApkFile.
                    try {
                        // java.nio.file.Files is available from API 26; older devices use
                        // Os.symlink. The argument order differs: createSymbolicLink takes (link,
                        // target) and Os.symlink takes (target, link).
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Files.createSymbolicLink(apkFile.toPath(), srcWebViewApkFile.toPath());
                        } else {
                            Os.symlink(srcWebViewApkFile.getPath(), apkFile.getPath());
                        }
                        MLog.e(TAG, "create soft link SystemWebViewApk");
                        ComponentVerifyReport.fallbackSoftLink();
                    } catch (Exception e) {
                        MLog.e(TAG, "create soft link for webview fail", e);
                    }
                }
            }
        }
        return apkFile;
    }

    @Override
    public long getApkSize() {
        File apkFile = getApkFile();
        return !apkFile.exists() ? 0 : apkFile.length();
    }

    @Override
    public String getApkMd5() {
        // Both a real hash and the empty string from a failure are cached, so a failed hash is not
        // retried.
        if (apkMd5 != null)
            return apkMd5;

        if (getConfig() == null) {
            apkMd5 = "";
            return apkMd5;
        }

        File apkFile = getApkFile();

        try {
            long start = System.currentTimeMillis();
            apkMd5 = MD5.getHashString(apkFile);
            MLog.i(TAG, "getApkMd5: timecost %d", System.currentTimeMillis() - start);
        } catch (IOException e) {
            MLog.e(TAG, "getApkMd5: read apk md5 failed", e);
            apkMd5 = "";
        }

        return apkMd5;
    }

    @Override
    public String getApkMd5Quick() {
        try {
            // Not cached: every call calls getApkFile again, which may retry the symlink, and
            // rehashes the file.
            return SimpleMd5.getHashString(getApkFile(), QUICK_MD5_BUFFER_SIZE);
        } catch (IOException e) {
            MLog.e(TAG, "getApkMd5Quick: get quick md5 failed", e);
            return "";
        }
    }

    @Override
    public MecoComponentConfig getConfig() {
        // The empty fallback is stored in the field, so after one failed read later calls return
        // it without calling readConfig again.
        if (config == null) {
            readConfig();
            if (config == null) {
                config = new MecoComponentConfig();
            }
        }
        return config;
    }

    @Override
    public String getJniLibsPath() {
        return MecoFs.getJniLibsDir(srcPath);
    }

    @Override
    public String getJniLibMd5Quick(MecoComponentConfig.JniLibBean libBean) {
        // A null bean is a caller error and throws, whereas a missing library file only yields an
        // empty string.
        if (libBean == null) {
            throw new IllegalArgumentException("libBean can not be NULL");
        }
        File soFile = new File(MecoFs.getJniLibsDir(srcPath), libBean.getLibName());
        // Logged before the existence check; File.lastModified returns 0 for a file that does not
        // exist.
        MLog.i(TAG, "getJniLibMd5Quick: lib name: %s, last modified time: %d", libBean.getLibName(), soFile.lastModified());
        if (!soFile.exists()) {
            return "";
        }

        try {
            return SimpleMd5.getHashString(soFile, QUICK_MD5_BUFFER_SIZE);
        } catch (IOException e) {
            MLog.e(TAG, "getJniLibMd5Quick: simple md5 failed", e);
            return "";
        }
    }
}
