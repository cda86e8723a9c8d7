/*
 * Copies a component from a source directory into destPath, guided by its config.json, then
 * extracts native libraries from the first APK found in destPath and forwards every MecoComponent
 * query to a DirMecoComponent on destPath. All of this work runs in the constructor. The copy
 * order matters: config first, then the config is parsed from the copy, then the APK is copied
 * under its real plugin name, then the listed libraries. If copying throws, the exception may be
 * reported and all queries go to a DummyMecoComponent instead.
 */
package meco.core.component;

import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;
import com.android.meco.base.provider.FlatMecoComponentInput;
import com.android.meco.base.utils.FileUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import meco.core.fs.MecoFs;
import meco.core.utils.MecoDexUtils;
import meco.core.utils.ConfigDelegateHolder;
import meco.logger.MLog;
import meco.statistic.idkey.impl.MecoCompUpdateReport;

public class FlatMecoComponent extends MecoComponent {

    private static final String TAG = "Meco.FlatMecoComponent";
    private static final String CONFIG_FILE = "config.json";
    /**
     * Matched by checkIgnoredException; the last entry is the message that copyCompByConfig itself
     * throws for null paths.
     */
    private static final HashSet<String> ignoredExceptions = new HashSet<>(Arrays.asList(
            "File name too long",
            "No space left on device",
            "pwrite64 failed: ENOSPC (No space left on device)",
            "source or dest path is null"
    ));
    /**
     * Assigned on both constructor paths; every override forwards to it.
     */
    private MecoComponent mecoComponent;

    public FlatMecoComponent(FlatMecoComponentInput input, String destPath) {
        this(input.getDir().getAbsolutePath(), destPath, input.getCompExtraData());
    }

    public FlatMecoComponent(String srcPath, final String destPath, Map<String, String> extra) {
        try {
            long copyStart = System.currentTimeMillis();
            copyCompByConfig(srcPath, destPath);
            MecoCompUpdateReport.tackMecoUpdateTimeCost(System.currentTimeMillis() - copyStart,
                    "flat_copy_comp");
        } catch (Exception e) {
            MLog.e(TAG, "copy meco file from %s to %s failed", srcPath, destPath);
            MLog.e(TAG, "FlatMecoComponent: copy fail, exception: ", e);
            MecoConfigDelegate mecoConfigDelegate = ConfigDelegateHolder.getMecoConfigDelegate();
            // With the flag off, every exception is reported to a non-null delegate; with it on,
            // only messages that checkIgnoredException rejects are reported. A null delegate
            // reports nothing.
            if (mecoConfigDelegate != null && mecoConfigDelegate.isFlowControl("ab_meco_ignore_known_exception_6480", false)) {
                String message = e.getMessage();
                if (checkIgnoredException(message)) {
                    MLog.i(TAG, "FlatMecoComponent: not report exception: %s", message);
                } else {
                    ConfigDelegateHolder.getMecoConfigDelegate().logHandledThrowable(e);
                }
            } else if (mecoConfigDelegate != null) {
                ConfigDelegateHolder.getMecoConfigDelegate().logHandledThrowable(e);
            }

            // The dummy makes later getters return null or false instead of throwing on a null
            // delegate.
            mecoComponent = new DummyMecoComponent();
            return;
        }

        // 拆分apk及so文件，这里仅做简单处理，如多包仅取第一个
        File destDir = new File(destPath);
        File[] apkList = destDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // dir is destDir itself, so this check passes only when destPath is already an
                // absolute path string in the form getAbsolutePath returns; otherwise no APK is
                // listed and no libraries are extracted.
                return dir.getAbsolutePath().equals(destPath) && name.endsWith(MecoComponentConfig.getApkExtension());
            }
        });
        long soLibStart = System.currentTimeMillis();
        // Only the first entry is used, and File.listFiles guarantees no order.
        if (apkList != null && apkList.length > 0) {
            MLog.i(TAG, "apk list %s", Arrays.toString(apkList));
            //TODO how to handle multi apks ?
            MecoDexUtils.copySoLib(apkList[0].getAbsolutePath(), MecoFs.getJniLibsDir(destPath));
        }

        // Recorded even when no APK was found and nothing was extracted.
        MecoCompUpdateReport.tackMecoUpdateTimeCost(System.currentTimeMillis() - soLibStart,
                "flat_copy_so_libs");
        MLog.i(TAG, "meco component copy finish, destDir: %s", destPath);
        mecoComponent = new DirMecoComponent(destPath);
        // Extra data is attached only on the success path; the dummy receives none.
        mecoComponent.setCompExtraData(extra);
    }

    /**
     * Tests whether an entry contains the message, not the other way round. "No space left on
     * device" matches its own entry and the pwrite64 entry, while a longer message such as "open
     * failed: ENOSPC (No space left on device)" matches none.
     */
    private boolean checkIgnoredException(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        for (String e : ignoredExceptions) {
            if (e.contains(message)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getSrcDirPath() {
        return mecoComponent.getSrcDirPath();
    }

    @Override
    public boolean isComponentExist() {
        return mecoComponent.isComponentExist();
    }

    @Override
    public String getApkFilePath() {
        return mecoComponent.getApkFilePath();
    }

    @Override
    public long getApkSize() {
        return mecoComponent.getApkSize();
    }

    @Override
    public String getApkMd5() {
        return mecoComponent.getApkMd5();
    }

    @Override
    public String getApkMd5Quick() {
        return mecoComponent.getApkMd5Quick();
    }

    @Override
    public MecoComponentConfig getConfig() {
        return mecoComponent.getConfig();
    }

    @Override
    public String getJniLibsPath() {
        return mecoComponent.getJniLibsPath();
    }

    @Override
    public String getJniLibMd5Quick(MecoComponentConfig.JniLibBean libBean) {
        return mecoComponent.getJniLibMd5Quick(libBean);
    }

    /**
     * Any IOException propagates to the constructor's catch. The APK is copied from its plugin
     * name in the source to its real plugin name in the destination. The jni libs directory is
     * created even when no libraries are listed, and listed libraries missing from the source are
     * skipped.
     */
    private void copyCompByConfig(String srcPath, String destPath) throws IOException {
        if (srcPath == null || destPath == null) {
            throw new IOException("source or dest path is null");
        }
        // 先拷贝config
        FileUtils.copyFile(new File(srcPath, CONFIG_FILE), new File(destPath, CONFIG_FILE));
        // 读取config，并根据config拷贝其它文件
        DirMecoComponent tmp = new DirMecoComponent(destPath);
        // The config is read from the destination copy that was just made; tmp is discarded
        // afterwards, and the constructor builds a fresh DirMecoComponent that reads the config
        // again.
        FileUtils.copyFile(new File(srcPath, tmp.getConfig().getPluginName()),
                new File(destPath, tmp.getConfig().getRealPluginName()));
        MLog.i(TAG, "copyCompByConfig: copy apk name: %s", tmp.getConfig().getRealPluginName());
        FileUtils.forceMkdir(new File(MecoFs.getJniLibsDir(destPath)));
        List<MecoComponentConfig.JniLibBean> jNiLibBeans = tmp.getConfig().getJniLib();
        if (jNiLibBeans != null) {
            for (MecoComponentConfig.JniLibBean jniLibBean : jNiLibBeans) {
                File soLibFile = new File(MecoFs.getJniLibsDir(srcPath), jniLibBean.getLibName());
                File destSoLibFile = new File(MecoFs.getJniLibsDir(destPath), jniLibBean.getLibName());
                if (soLibFile.exists()) {
                    FileUtils.copyFile(soLibFile, destSoLibFile);
                }
            }
        }
    }
}
