/*
 * Handles completion of a component's offline index download. It checks the archive's signature,
 * reads the entry named after the component's unique name, and collects the top-level keys of that
 * JSON as the component's file set. It passes that set, with the version and build number, to
 * AutoDownloadCompHelper.updateIndex, which persists it on the BS handler. Each early exit and the
 * success path release the download caller, and success sends a downloadIndex report with the
 * archive size.
 */
package com.valdanor.pinduoduo.arch.vita.inner;

import androidx.annotation.NonNull;

import com.valdanor.basiccomponent.irisinterface.downloader.DownloadCallback;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.vita.client.OfflineIndexComponentInfo;
import com.valdanor.pinduoduo.arch.vita.context.VitaContext;
import com.valdanor.pinduoduo.arch.vita.utils.ApmTool;
import com.valdanor.pinduoduo.arch.vita.utils.CompIdUtils;
import com.valdanor.pinduoduo.arch.vita.utils.Maps;
import com.valdanor.pinduoduo.arch.vita.utils.ReportUtil;
import com.valdanor.pinduoduo.arch.vita.utils.VitaUtils;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import app.download.iris.DownloadResponse;
import app.download.iris.IrisDownloadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;

/**
 * Bound to one helper and one component's info; progress updates are ignored.
 */
public class IndexDownloadCallback implements DownloadCallback<DownloadResponse> {
        public final AutoDownloadCompHelper owner;
        public final OfflineIndexComponentInfo comp;

        public IndexDownloadCallback(AutoDownloadCompHelper owner, OfflineIndexComponentInfo comp) {
            this.owner = owner;
            this.comp = comp;
        }

        @Override
        public void onProgress(long downloadSize, long totalSize) {
        }

        @Override
        public void onCompleted(@NonNull DownloadResponse response) {
            FileInputStream inputStream = null;
            InputStream verifyInputStream = null;
            ZipFile zipFile = null;
            // Archive size divided by 1024, used only in the report.
            float size = response.totalSize / 1024F;
            try {
                String zipPath = response.fileSavePath;
                if (CommandCommands.isEmpty(zipPath)) {
                    Logger.w("Vita.AutoDownloadCompHelper", "file path is empty!");
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    return;
                }
                File zipFileOnDisk = new File(zipPath);
                if (!zipFileOnDisk.exists()) {
                    Logger.w("Vita.AutoDownloadCompHelper", "zip file is not exists!");
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    return;
                }

                inputStream = new FileInputStream(zipFileOnDisk);


                // A digest header in the response replaces the sign key held in the component info
                // before verification.
                Map<String, String> headerMap = response.headers;
                if (headerMap != null) {
                    String signKey = headerMap.get("x-pos-meta-digest");
                    if (!CommandCommands.isEmpty(signKey)) {
                        comp.setIndexSignKey(signKey);
                    }
                }
                // The signature is checked over the whole file stream; on mismatch nothing is
                // parsed or stored.
                if (!VitaUtils.verifySign(comp.getIndexSignKey(), inputStream)) {
                    Logger.w("Vita.AutoDownloadCompHelper", "verify failed, compKey=%s", comp.getUniqueName());
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    return;
                }
                // The archive is reopened by path for entry access, separately from the stream
                // consumed by verification.
                zipFile = new ZipFile(zipPath);
                //解压文件
                ZipEntry zipEntry = zipFile.getEntry(comp.getUniqueName() + "_index.json");
                if (zipEntry == null) {
                    Logger.w("Vita.AutoDownloadCompHelper", "index file not exist;");
                    IrisDownloadService.getInstance().removeCaller(response.id);
                    return;
                }
                verifyInputStream = zipFile.getInputStream(zipEntry);
                //获取文件字节流
                final int bufSize = 1024;
                byte[] buf = new byte[bufSize];
                int length = -1;
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

                // Reads the entry in 1024-byte chunks until the end of the stream, collecting the
                // whole content in memory.
                while ((length = verifyInputStream.read(buf, 0, bufSize)) != -1) {
                    outputStream.write(buf, 0, length);
                }
                byte[] fileBytes = outputStream.toByteArray();

                JSONObject jsonObject = new JSONObject(new String(fileBytes, "UTF-8"));

                // Only top-level keys are kept and their values are ignored; an empty object
                // yields an empty set, which is still passed on.
                Set<String> set = new HashSet<>();
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    set.add(key);
                }
                Logger.i("Vita.AutoDownloadCompHelper", "start to update index, compKey=%s  version=%s  fileSize=%d",
                        comp.getUniqueName(), comp.getVersion(), set.size());

                owner.updateIndex(comp.getUniqueName(), comp.getVersion(), comp.getBuildNumber(), set);
                IrisDownloadService.getInstance().removeCaller(response.id);


                ReportUtil.report("autoClean", Maps.create("type", "downloadIndex").put("componentId",
                                CompIdUtils.getCompId(comp.getUniqueName())).
                                put("deviceOptExpValue", ApmTool.getExpValue("ab_storage_low_system_device_opt", "0")).
                                map(),
                        Maps.create("version", comp.getVersion()).map(),
                        Maps.create("downloadSize", size).map(),
                        null);
            } catch (Throwable t) {
                // Any failure, including I/O, zip and JSON errors, is logged and sent to the error
                // tracker, and no index is stored.
                Logger.e("Vita.AutoDownloadCompHelper", "verity failed", t);
                VitaContext.getModuleProvider().errorTracker().track(29, "verity failed, " + t.getMessage());
            } finally {
                // Each resource is closed on its own, so one failing close does not skip the
                // others.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignore) {

                    }
                }
                if (verifyInputStream != null) {
                    try {
                        verifyInputStream.close();
                    } catch (IOException ignore) {

                    }
                }
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException e) {
                        Logger.e("Vita.AutoDownloadCompHelper", "close zip file error", e);
                    }
                }
            }
        }

    }
