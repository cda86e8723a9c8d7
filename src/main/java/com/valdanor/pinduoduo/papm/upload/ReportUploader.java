/*
 * Encrypts a JSON report and posts it over HTTP, and honours a back-off that the server can
 * request. uploadQuickReport serialises and AES-encrypts the report with a fixed key, and reads
 * the report id, session and internal number from its "content" object. It then resolves the
 * target URL from remote configuration and skips the send while a stored back-off for that host
 * and path has not expired. The outcome of a send goes to the caller's UploadCallback. A 512 reply
 * counts as success, and its body is passed to saveRejectHostPaths, which writes expiry times
 * under the same "reject_host_paths" preference key the upload reads first.
 */
package com.valdanor.pinduoduo.papm.upload;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.tormero.report.crashlytics.PDDCrashHandler;
import com.valdanor.pinduoduo.arch.foundation.util.Optional;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.papm.core.JsonSharedPreferences;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import com.valdanor.pinduoduo.crash.callback.UploadCallback;

import app.crash.util.NonEmptyStringPredicate;
import app.crash.util.IrisCleanup;
import app.obtedor.util.PapmUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

// Simple class to do report upload.
public class ReportUploader {


    /**
     * Blocks the calling thread for the whole request. The callback is not invoked when encryption
     * yields nothing or when a back-off is still active. Once a send is attempted, it gets
     * onSuccess or onFailure.
     */
    public static void uploadQuickReport(@NonNull final JSONObject data,
                                         @NonNull final UploadCallback callback,
                                         boolean isRelease) {
        DeviceInfoProvider deviceInfoProvider = PapmCore.getInstance().config;
        String encryptBlock;
        // The outer catch covers an OutOfMemoryError from serialising or encrypting a very large
        // report. Both failure paths leave encryptBlock empty, so the check below returns before
        // any network work.
        try {
            String content = data.toString();
            try {
                encryptBlock = PapmUtils.aesEncrypt(content, Base64.decode("cGRkYW5kcm9pZC5jYXRvbg==", Base64.DEFAULT));
            } catch (Exception e) {
                PapmUtils.logInfoWithThrowable("Papm.AesUtil", "", e);
                encryptBlock = "";
            }
        } catch (OutOfMemoryError e) {
            encryptBlock = "";
        }
        if (TextUtils.isEmpty(encryptBlock)) {
            PapmUtils.logInfo("Papm.Uploader.Wrapper", "block encrypt is empty error leave");
            return;
        }

        // The last 20 characters of the ciphertext serve only as a tag in the log line before
        // sending.
        String tag = encryptBlock.substring(encryptBlock.length() - 20);
        String sessionId = "";
        String internalNo = "";
        String uid = "";
        // The report id becomes the X-Mmr-Id header. If "content" or "id" is missing, the
        // JSONException skips the rest of this block, so uid, sessionId and internalNo all stay
        // empty.
        try {
            uid = (String) data.getJSONObject("content").get("id");
            JSONObject appBase = data.getJSONObject("content").optJSONObject("appBase");
            if (appBase != null) {
                JSONObject otherData = appBase.optJSONObject("otherData");
                if (otherData != null) {
                    sessionId = otherData.optString("ua");
                }
                internalNo = appBase.optString("internalNo");
            }
        } catch (JSONException e) {
            PapmUtils.logInfo("Papm.Uploader.Wrapper", Log.getStackTraceString(e));
        }
        PapmUtils.logInfo("Papm.Uploader.Wrapper", "quickReportData2Server internalNo: " + internalNo);

        // The session from appBase.otherData.ua wins, and the provider's session id is the
        // fallback. Either one is sent as the User-Agent header.
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = deviceInfoProvider.getSessionId();
        }
        String url;
        Logger.i("PDDCrashHandler", "urlOfDemeton");
        // The "apm.url_config" value is parsed into a PapmUrlConfig, mapped through IrisCleanup
        // with the release flag, and kept only if NonEmptyStringPredicate accepts it. Otherwise
        // the built-in release or test endpoint is used.
        url = (String) Optional.ofNullable(JsonUtils.fromJson(Configuration.getInstance()
                .getConfiguration("apm.url_config", null), PDDCrashHandler.PapmUrlConfig.class))
                .map(new IrisCleanup(isRelease))
                .filter(NonEmptyStringPredicate.INSTANCE)
                .orElse(isRelease ? "https://apm.release.example/cmt/j.webp" : "http://apm.test.example/cmt/j.webp");
        // -1 means no back-off. The stored JSON maps host plus path to an expiry in epoch seconds.
        // For example, with a stored expiry of 5000 and a current time of 4400, the upload is
        // skipped. If the stored JSON or the URL fails to parse, the error is logged and the
        // upload proceeds.
        long rejectExpire = -1;
        String rejectString = PapmCore.getInstance().getSharedPreferences().getString("reject_host_paths", "");
        if (!TextUtils.isEmpty(rejectString)) {
            try {
                JSONObject json = new JSONObject(rejectString);
                URL myUrl = new URL(url);
                String key = myUrl.getHost() + myUrl.getPath();
                rejectExpire = json.optLong(key, -1);
            } catch (Throwable throwable) {
                PapmUtils.logErrorWithThrowable("Papm.Uploader.Wrapper", "", throwable);
            }
        }
        if (rejectExpire > System.currentTimeMillis() / 1000) {
            PapmUtils.logInfo("Papm.Uploader.Wrapper", "retry time is not yet reached, return");
            return;
        }
        HttpURLConnection conn = null;
        OutputStream os = null;
        InputStream is = null;
        String errMsg = null;
        int responseCode = -1;
        // The body is the UTF-8 bytes of the encrypted text, and Data-Length repeats their count.
        byte[] aes = encryptBlock.getBytes(Charset.forName("UTF-8"));
        final String finalUid = uid;
        final String finalTag = tag;
        final byte[] finalAes = aes;
        try {
            PapmUtils.logInfo("Papm.Uploader.Wrapper", "quickCallUpload id: " + finalUid
                    + " ,url: " + url + " ,tag: " + finalTag + " ,size: " + finalAes.length);
            URL urlConn;
            urlConn = new URL(url);
            // 打开连接
            conn = (HttpURLConnection) urlConn.openConnection();
            // 设置环境
            conn.setConnectTimeout(10000);
            // These 10-second limits bound how long the caller waits. A timeout throws and is
            // reported through the outer catch with code -1.
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            // 设置连接能读取数据
            conn.setDoInput(true);
            // 设置连接不使用缓存
            conn.setUseCaches(false);
            // 设置连接使用POST方式
            conn.setRequestMethod("POST");
            conn.setInstanceFollowRedirects(true);
            conn.addRequestProperty("platform", "android");
            conn.addRequestProperty("Content-Type", "text/plain");
            conn.addRequestProperty("User-Agent", sessionId);
            conn.addRequestProperty("X-Mmr-Id", finalUid);
            conn.addRequestProperty("Data-Length", String.valueOf(finalAes.length));
            conn.connect();
            os = conn.getOutputStream();
            os.write(finalAes);
            // getResponseCode sends the request and waits for the status. getErrorStream returns a
            // body only for error statuses, including 512, which is how the back-off JSON is read.
            // For a 200 reply errMsg is normally empty.
            responseCode = conn.getResponseCode();
            is = conn.getErrorStream();
            if (is != null) {
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int length = 0;
                    while ((length = is.read(buf)) != -1) {
                        out.write(buf, 0, length);
                    }
                    out.close();
                    is.close();
                    // The body is decoded with the platform default charset.
                    errMsg = new String(out.toByteArray());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                errMsg = "";
            }
            PapmUtils.logInfo("Papm.Uploader.Wrapper", "getResponseCode code: " + responseCode);
            // 512 错误码表示服务端已经成功接收，通知端上降低上报频率
            if (HttpURLConnection.HTTP_OK == responseCode || 512 == responseCode) {
                PapmUtils.logInfo("Papm.Uploader.Wrapper", "quickCallUpload id: " + finalUid + " success");
                // Only a 512 body is parsed for back-off entries. A 200 leaves the stored entries
                // untouched, so an earlier back-off keeps applying until it expires.
                if (512 == responseCode) {
                    saveRejectHostPaths(errMsg);
                }
                callback.onSuccess();
            } else {
                PapmUtils.logInfo("Papm.Uploader.Wrapper", "quickCallUpload id: " + finalUid + " fail");
                callback.onFailure(responseCode, errMsg);
            }
            // The connection is disconnected only on the normal path. After an exception, only the
            // output stream is closed, in the finally block.
            conn.disconnect();
            return;
        } catch (Throwable throwable) {
            // Any exception, such as a malformed URL, a timeout or an I/O error, is reported with
            // code -1 and the exception message, which may be null.
            callback.onFailure(-1, throwable.getMessage());
            PapmUtils.logWarnWithThrowable("Papm.Uploader.Wrapper", "", throwable);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return;
    }

    /**
     * Expects a body like {"reject_host_paths": {"host/path": delaySeconds}}. Each delay is capped
     * at 604800 seconds (seven days) and turned into an absolute expiry in epoch seconds. For
     * example, a delay of 1000000 is stored as now + 604800. A non-numeric delay reads as 0, so
     * its expiry equals now, which the strict > check in uploadQuickReport does not block. The
     * whole object replaces the stored one, so paths absent from this reply lose their back-off.
     * Parse errors, or a preferences object that is not JsonSharedPreferences, are logged and
     * nothing is saved.
     */
    public static void saveRejectHostPaths(String errMsg) {
        if (TextUtils.isEmpty(errMsg)) {
            return;
        }
        try {
            JSONObject jBody = new JSONObject(errMsg);
            JSONObject jobj = jBody.optJSONObject("reject_host_paths");
            if (null == jobj) {
                return;
            }
            Iterator<String> it = jobj.keys();
            while (it.hasNext()) {
                String key = it.next();
                // 最大值为7天
                long delay = jobj.optLong(key);
                if (delay >= 60 * 60 * 24 * 7) {
                    delay = 60 * 60 * 24 * 7;
                }
                jobj.put(key, delay + System.currentTimeMillis() / 1000);
            }
            JsonSharedPreferences.JsonEditor editor = ((JsonSharedPreferences) PapmCore.getInstance().getSharedPreferences()).editor;
            editor.putString("reject_host_paths", jobj.toString());
            editor.commit();
        } catch (Throwable throwable) {
            PapmUtils.logErrorWithThrowable("Papm.Uploader.Wrapper", "", throwable);
        }

    }

}
