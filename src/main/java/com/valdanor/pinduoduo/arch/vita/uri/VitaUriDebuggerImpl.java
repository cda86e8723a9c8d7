/*
 * Resolves URIs and relative paths to files of the components that the debugger intercepts, all
 * stored under the debugger directory. uriMap maps each URI string to UriInfo records built by
 * compToUri from each intercepted component's md5checker file: one record for each scheme and each
 * listed file other than the manifest. The map is rebuilt when the object is constructed and
 * whenever the debugger signals an intercepted-component change, and loadByUri reads from it.
 * loadByRelativePath does not use the map and builds a path under the debugger directory instead.
 */
package com.valdanor.pinduoduo.arch.vita.uri;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.IVitaDebugger;
import com.valdanor.pinduoduo.arch.vita.VitaUriDebugger;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.database.uri.UriInfo;
import com.valdanor.pinduoduo.arch.vita.model.ScanCompInfo;
import com.valdanor.pinduoduo.arch.vita.model.VitaUriFile;
import com.valdanor.pinduoduo.arch.vita.utils.Md5CheckerReader;
import com.valdanor.pinduoduo.vita.patch.inner.Md5Checker;

import app.util.StringHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Vita debugger 核心实现
 */
public class VitaUriDebuggerImpl implements VitaUriDebugger {
    private static final String TAG = "Vita.VitaUriDebuggerImpl";
    /**
     * Evaluated once, when the class is initialized, so later changes to the experiment value have
     * no effect here.
     */
    private static final boolean ENABLE_COMPAT_HTTP =
            TextUtils.equals("true", VitaContext.getConfigCenter().getExpValue("vita_uri_compat_http", "false"));

    // uri -> UriInfo 列表
    private final Map<String, List<UriInfo>> uriMap = new ConcurrentHashMap<>();
    @NonNull
    private final IVitaDebugger vitaDebugger;

    /**
     * The listener is registered before the first build, so any change signalled after
     * registration also triggers a rebuild.
     */
    public VitaUriDebuggerImpl(@NonNull IVitaDebugger vitaDebugger) {
        this.vitaDebugger = vitaDebugger;
        vitaDebugger.addInterceptCompChangedListener(this::updateUriMap);
        updateUriMap();
    }

    @NonNull
    private List<UriInfo> compToUri(@Nullable ScanCompInfo scanResult) {
        List<UriInfo> uriList = new LinkedList<>();
        if (scanResult == null
                || scanResult.componentId == null
                || scanResult.schemas == null || scanResult.schemas.isEmpty()
                || scanResult.dirName == null
        ) {
            return uriList;
        }

        // Thanks to short-circuiting, "http" is removed only when compatibility is on. So [http]
        // becomes [https], [http, https] becomes [https], and [https] stays unchanged.
        if (
                ENABLE_COMPAT_HTTP // 兼容http、https
                        && scanResult.schemas.remove("http") // 存在http，先移除
                        && !scanResult.schemas.contains("https") // 不存在https，则添加https
        ) {
            // 存在http、不存在https: http -> https
            scanResult.schemas.add("https");
        }

        String componentId = scanResult.componentId;
        // The checker file is read from debuggerDir/dirName/componentId.md5checker.
        File dir = new File(vitaDebugger.getDebuggerDir(), scanResult.dirName);
        Md5Checker checker = Md5CheckerReader.parseMd5Checker(new File(dir, StringHelper.concatTwo(componentId, ".md5checker")).getAbsolutePath());
        if (checker == null || checker.md5PackMap == null || checker.md5PackMap.isEmpty()) {
            Logger.w(
                    TAG,
                    "compToUri, md5checker is invalid or md5_list is empty! scanResult: %s, md5checker: %s",
                    scanResult,
                    checker
            );
            return uriList;
        }

        String manifestName = StringHelper.concatTwo(componentId, ".manifest");
        for (String httpScheme : scanResult.schemas) {
            for (Map.Entry<String, Md5Checker.Md5Pack> md5PackEntry : checker.md5PackMap.entrySet()) {
                if (md5PackEntry == null) {
                    continue;
                }

                String fileName = md5PackEntry.getKey();
                Md5Checker.Md5Pack md5Pack = md5PackEntry.getValue();
                // The component's own componentId.manifest entry never becomes a URI.
                if (fileName == null || fileName.equals(manifestName)) {
                    continue;
                }

                String uri = StringHelper.concatThree(httpScheme, "://", fileName);
                File file = new File(dir, fileName);
                String absoluteFilePath;
                // A listed file that is missing still gets an entry, with an empty path.
                // loadByUri's isFile check later rejects that empty path.
                if (file.isFile()) {
                    absoluteFilePath = file.getAbsolutePath();
                } else {
                    absoluteFilePath = "";
                    Logger.w(
                            TAG,
                            "compToUri, file is invalid! scanResult: %s, file: %s",
                            scanResult,
                            file
                    );
                }

                // Every record gets the same fixed version string. When the pack is null, the
                // length is 0 and the md5 is null.
                uriList.add(new UriInfo(
                        uri,
                        componentId,
                        "999.999.999",
                        fileName,
                        absoluteFilePath,
                        md5Pack != null ? md5Pack.length : 0L,
                        md5Pack != null ? md5Pack.md5 : null
                ));
            }
        }

        return uriList;
    }

    @Nullable
    @Override
    public VitaUriFile loadByRelativePath(@NonNull String compName, @Nullable String relativePath) {
        if (!vitaDebugger.isEnable()) {
            return null;
        }

        if (relativePath == null || TextUtils.isEmpty(relativePath)) {
            Logger.w(TAG, "loadPathByRelative: empty relativePath!");
            return null;
        }

        File debuggerDir = vitaDebugger.getDebuggerDir();
        if (debuggerDir == null) {
            Logger.w(TAG, "loadPathByRelative: debug dir is null!");
            return null;
        }
        String finalPath = StringHelper.appendFourStrings(
                new StringBuilder().append(debuggerDir.getAbsolutePath()),
                File.separator,
                compName,
                File.separator,
                relativePath
        );

        File fileByRelativePath = new File(finalPath);
        if (!fileByRelativePath.exists() || !fileByRelativePath.isFile()) {
            Logger.w(TAG, "loadPathByRelative: debug file is not exists!");
            return null;
        }

        Logger.i(TAG, "loadPathByRelative: success! %s to %s", relativePath, finalPath);
        return new VitaUriFile(finalPath);
    }

    @Override
    @Nullable
    public VitaUriFile loadByUri(@Nullable String uri) {
        List<UriInfo> uriInfos = uri == null ? null : uriMap.get(uri);
        if (uriInfos == null || uriInfos.isEmpty()) {
            Logger.i(TAG, "loadPathByUri, not found uri in uriMap, uri: %s, uriMap: %s", uri, uriMap);
            return null;
        }

        UriInfo uriInfo = uriInfos.get(0);
        if (uriInfo == null || uriInfo.absolutePath == null) {
            Logger.w(TAG, "loadPathByUri, absolutePath is null! uri: %s", uri);
            return null;
        }

        // Checks the file again, because it may have gone since the map was built, or its path may
        // be the empty placeholder.
        if (!new File(uriInfo.absolutePath).isFile()) {
            Logger.w(
                    TAG,
                    "loadPathByUri, file wrong! not exists or not file! uri: %s, absolutePath: %s",
                    uri,
                    uriInfo.absolutePath
            );
            return null;
        }

        // The install time is fetched from the debugger using the record's compId.
        return new VitaUriFile(
                uriInfo,
                vitaDebugger.getCompInstallTime(uriInfo.compId)
        );
    }

    /**
     * Clears the map and rebuilds it from every intercepted component. A loadByUri call made
     * during the rebuild may not find a URI until it has been added back.
     */
    public void updateUriMap() {
        uriMap.clear();
        List<ScanCompInfo> scanCompInfoList = vitaDebugger.getAllInterceptedComps();
        for (ScanCompInfo scanCompInfo : scanCompInfoList) {
            List<UriInfo> uriInfoList = compToUri(scanCompInfo);
            for (UriInfo uriInfo : uriInfoList) {
                List<UriInfo> uriInfos = uriMap.get(uriInfo.uri);
                if (uriInfos == null) {
                    uriInfos = new LinkedList<>();
                    uriMap.put(uriInfo.uri, uriInfos);
                }

                uriInfos.add(uriInfo);
            }
        }

        Logger.i(
                TAG,
                "updateUriMap, scanCompInfo list: %s, to uriMap: %s",
                scanCompInfoList,
                uriMap
        );
    }
}
