/*
 * Runs one remote configuration update on a worker thread: it checks that a new config version is
 * eligible, downloads an encrypted payload from a CDN, checks its signature, decrypts, un-gzips,
 * optionally patches it onto the local data, checks the MD5, saves, and notifies listeners.
 * Control enters at doExecute, which calls download, decrypt and decompress in that order;
 * decompress then goes to applyDiff or saveNewConfig. Each stage records its timing and, on
 * failure, a downgrade type on the shared UpgradeEntity, and sends start, success or fail events
 * through the static report helpers. A failed diff update is retried once as a full update, and a
 * cross-process file lock is held for the run.
 */
package com.valdanor.pinduoduo.config.update;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.scheduling.TaskQueue;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.arch.config.bean.UpgradeEntity;
import com.valdanor.pinduoduo.arch.config.exception.ErrorCode;
import com.valdanor.pinduoduo.arch.config.exception.FrozenUpgradeException;
import com.valdanor.pinduoduo.arch.config.exception.RetryStrategy;
import com.valdanor.pinduoduo.arch.config.internal.util.UpdateToDate;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.foundation.util.IOUtils;
import java.util.Objects;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.remoteconfig.ConfigSource;
import com.valdanor.pinduoduo.remoteconfig.ConfigStore;
import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.dispatch.ConfigConsumer;
import com.valdanor.pinduoduo.apollo.dispatch.GlobalListenerEvent;
import com.valdanor.pinduoduo.apollo.update.PrefUtils;
import com.valdanor.pinduoduo.apollo.task.ConfigUpdateStatus;
import com.valdanor.pinduoduo.apollo.task.FileLockHelper;
import com.valdanor.pinduoduo.apollo.task.ReportUtils;
import com.valdanor.pinduoduo.config.dispatch.CvvChangeDispatcher;
import com.valdanor.pinduoduo.apollo.startup.ConfigManagerImpl;
import com.valdanor.pinduoduo.e.a.localcache.LocalConfigFile;
import com.valdanor.pinduoduo.e.a.settings.ConfigFacade;
import com.valdanor.pinduoduo.apollo.cost.CvInfo;
import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;
import com.valdanor.pinduoduo.http.exception.UnexpectedCodeException;
import com.valdanor.pinduoduo.threadpool.SubThreadBiz;

import app.cdn.CdnClient;
import app.obtedor.util.PapmUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;

import okio.ByteString;

public class ConfigUpdateFetcher
{
    private static final String TAG = "Apollo.MFetcher";
    private static final String TAG_REPORT = "Apollo.MReporter";
    private static final String TAG_REPORT_UPDATE = "Apollo.ConfigReportUpdate";

    /**
     * Version strings that must not be installed; isUpgradeable reads its inner set while
     * synchronized on this object.
     */
    public UpgradeFreezer blacklist = new UpgradeFreezer();
    public TaskQueue fetchExecutor = ThreadPoolDelegate.InstanceHolder.INSTANCE.getSubThreadHandler(SubThreadBiz.MangoFetcher);
    /**
     * Cross-process lock around doExecute; each exit path there, including the early return and
     * the rethrow, releases it.
     */
    public FileLockHelper updateLock = new FileLockHelper("config_update_lock_file");
    public CdnClient cdnClient;

    public static volatile ConfigUpdateFetcher sInstance;

    public ConfigUpdateFetcher()
    {
        // Builds the CDN client used by download, with the config business type and the
        // application context.
        CdnClient.Builder builder = new CdnClient.Builder();
        builder.dataFetcherBuilder = new QuickCallFetcherFactory();
        builder.businessType = "config";
        builder.context = Foundation.instance().app();
        cdnClient = new CdnClient(builder);
    }

    public final String buildConfigUrl(String host, String localCv, String newCv, boolean usingDiff)
    {
        if (usingDiff)
        {
            return new StringBuilder().append(host)
                    .append(String.format("/mobile-config-api/app_config/%s/%s/%s", localCv, newCv, "1"))
                    .toString();
        }
        else
        {
            return new StringBuilder().append(host)
                    .append(String.format("/mobile-config-api/app_config/%s/%s", newCv, "1"))
                    .toString();
        }
    }

    public final String buildDiffUrl(String host, String localCv, String newCv, boolean usingDiff)
    {
        if (usingDiff)
        {
            return new StringBuilder().append(host)
                    .append(String.format("/api/one/mobile_config/diff?old_cv=%s&new_cv=%s&sec_version=%s", localCv, newCv, "1"))
                    .toString();
        }
        else
        {
            return new StringBuilder().append(host)
                    .append(String.format("/api/one/mobile_config/fulldose?cv=%s&sec_version=%s", newCv, "1"))
                    .toString();
        }
    }

    /**
     * Un-gzips the decrypted payload, then either patches it onto local data or saves it as a full
     * config, depending on entity.usingDiff. Exceptions from ungzip, applyDiff and saveNewConfig
     * all reach the catch below, so the fail report and downgrade marks for those stages are set
     * here.
     */
    public final void decompress(byte[] encryptedData, UpgradeEntity entity) throws Exception
    {
        long decompressStartTime = SystemClock.elapsedRealtime();
        reportDecompressStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
        try
        {
            // On bad gzip input, ungzip throws FrozenUpgradeException with DeCompressFailure and
            // no further retry.
            byte[] decompressData = ungzip(encryptedData);
            long decompressTime = SystemClock.elapsedRealtime() - decompressStartTime;
            entity.decompressTime = decompressTime;
            PapmUtils.reportDecompressSucc(entity.usingDiff, entity.isDegrade, decompressTime, entity.localCv, entity.newCv, entity.perceiveType);
            // applyDiff finishes by calling saveNewConfig itself, so both branches end in the same
            // MD5 check and save.
            if (entity.usingDiff)
            {
                applyDiff(decompressData, entity);
            }
            else
            {
                saveNewConfig(decompressData, entity);
            }
        }
        catch (Exception ex)
        {
            // Maps the error code to a stage. DeCompressFailure comes from ungzip, PatchFailure
            // from applyDiff and Md5VerifyFailure from saveNewConfig. Any other code, such as
            // SaveToLocalFailure, already had its report and downgrade type set by saveNewConfig,
            // so it passes through unchanged.
            if (ex instanceof FrozenUpgradeException)
            {
                if (ErrorCode.DeCompressFailure.equals(((FrozenUpgradeException) ex).errorCode))
                {
                    reportDecompressFail(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, ex.getMessage(), entity.perceiveType);
                    entity.downgradeType = "downgrade_type_decompress_fail";
                    entity.downgradePreTime = SystemClock.elapsedRealtime();
                }
                else if (ErrorCode.PatchFailure.equals(((FrozenUpgradeException) ex).errorCode))
                {
                    reportDiffFail(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, ex.getMessage(), entity.perceiveType);
                    entity.downgradeType = "downgrade_type_diff_fail";
                    entity.downgradePreTime = SystemClock.elapsedRealtime();
                }
                else if (ErrorCode.Md5VerifyFailure.equals(((FrozenUpgradeException) ex).errorCode))
                {
                    reportMd5CheckFail(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, ex.getMessage(), entity.perceiveType);
                    entity.downgradeType = "downgrade_type_md5_check_fail";
                    entity.downgradePreTime = SystemClock.elapsedRealtime();
                }
            }
            // The exception is always rethrown, so doExecute still sees the failure and can fall
            // back from diff to full.
            throw ex;
        }
    }

    /**
     * Hybrid decryption. The response header carries a Base64 key that is RSA-decrypted with the
     * embedded public key, and the result is used as the AES key for the body. A null at any step
     * (missing header, bad Base64, key restore or RSA failure, or a null body) leaves decryptData
     * null, which is reported and thrown as DecryptFailure.
     */
    public final byte[] decrypt(Pair<Response, byte[]> result, @NonNull UpgradeEntity entity) throws FrozenUpgradeException
    {
        long decryptStartTime = SystemClock.elapsedRealtime();
        reportDecryptStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
        byte[] encryptedData = result.second;
        // result.first is the HTTP response; the wrapped AES key travels in this header, not in
        // the body.
        String encryptedKey = result.first.headers().get("x-cos-meta-config-s");
        byte[] keyData = ConfigUtils.decodeBase64(encryptedKey);
        byte[] decryptData;
        if (keyData != null)
        {
            // Base64 form of the RSA public key that opens the header key; ConfigUtils restores it
            // into a PublicKey below.
            byte[] publicKeyData = ConfigUtils.decodeBase64("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl4r+YyI85RfCCHvJdPVkgsd86utSpN0x3ekKC9OIOKrNovqsIvPMJkglgnJV2sKKFdo6ktv8uY05nxMTgv/A9bnd3wR1+bQkAmR+sDeWZ7/WF+Ao2N3m3Mkwsiha6wYrdF9LvyNB1pp2Se5zGvkzvcDIUESDaWzrHdiZU6DBBvZLuufsUQV7qsL0nrb5r3x+YRLNAu3K7iOsvJrqtjUMa9fz0RLeXnJ2hxeu1i705Ons3hI9ZMM145BZeOizQ4SIwPXdOXkdBCAFD/21YOjDkcoDi1Z2O0x0sXVuR0v9bscs2g3JDA7bIhcnRUkZk2u6Vh4mWTiVhR1XaO5yYX95AQIDAQAB");
            byte[] aesKey;
            if (publicKeyData != null)
            {
                PublicKey publicKey = ConfigUtils.restorePublicKey(publicKeyData);
                try
                {
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.DECRYPT_MODE, publicKey);
                    aesKey = cipher.doFinal(keyData);
                }
                catch (Exception ex)
                {
                    Logger.e("Apollo.MUtils", "RSADecrypt fail. " + ex.getMessage());
                    aesKey = null;
                }
            }
            else
            {
                aesKey = null;
            }
            // ConfigUtils.ivSpec supplies the initialization vector, so the server and the client
            // must use the same IV.
            if (aesKey != null && encryptedData != null)
            {
                decryptData = ConfigUtils.decryptAes(encryptedData, new SecretKeySpec(aesKey, "AES"), ConfigUtils.ivSpec);
            }
            else
            {
                decryptData = null;
            }
        }
        else
        {
            decryptData = null;
        }
        // All the null cases meet here, so every decrypt failure is reported once and marked
        // "downgrade_type_decrypt_fail".
        if (decryptData == null)
        {
            Logger.e(TAG, "decrypt error.");
            reportDecryptFail(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
            entity.downgradeType = "downgrade_type_decrypt_fail";
            entity.downgradePreTime = SystemClock.elapsedRealtime();
            throw FrozenUpgradeException.create(ErrorCode.DecryptFailure);
        }
        long decryptTime = SystemClock.elapsedRealtime() - decryptStartTime;
        entity.decryptTime = decryptTime;
        reportDecryptSucc(entity.usingDiff, entity.isDegrade, decryptTime, entity.localCv, entity.newCv, entity.perceiveType);
        return decryptData;
    }

    //fetch -> decrypt -> decompress -> diff -> save
    @WorkerThread
    public final void doExecute(@NonNull UpgradeEntity entity, boolean downgradeFromDiff, @NonNull String from)
            throws FrozenUpgradeException
    {
        // Takes the process lock before reading the local version, so the read and the save happen
        // under one lock. When downgradeFromDiff is true, usingDiff is forced false, so the
        // recursive fallback below goes at most one level deep. The nested call takes the lock
        // again and releases it on its own exit paths.
        updateLock.createProcessLock();
        String localCv = LocalConfigFile.getInstance().getLocalConfigVer().cv;
        // Diff mode is used only when this is not already a fallback and the local version is
        // valid for this app; otherwise the full config is fetched.
        boolean usingDiff = !downgradeFromDiff && CvInfo.isValidForApp(localCv, true);
        String newCv = entity.newCv;
        // Returns early, after releasing the lock, when the version is null, invalid, blacklisted,
        // equal to the local one, or not newer. The remote and local versions are reported as an
        // UpdateExceptionError.
        if (!isUpgradeable(newCv))
        {
            updateLock.releaseProcessLock();
            Logger.i(TAG, "[MFetcher Executor] doExecute won't upgrade due to newCv %s isn't upgradeable.", newCv);
            //本次更新异常情况数据收集
            HashMap<String, String> extraInfo = new HashMap<>();
            extraInfo.put("remoteCV", newCv);
            extraInfo.put("localCV", localCv);
            PapmUtils.reportErrorCode(ErrorCode.UpdateExceptionError.code, "doExecute local is new cv", null, extraInfo);
            return;
        }
        String perceiveType = entity.perceiveType;
        reportPerceive(perceiveType);
        Logger.i(TAG, "[MFetcher Executor] doExecute. localCv: %s, newCv: %s, downgradeToFull: %s, useDiff: %s",
                localCv, newCv, downgradeFromDiff, usingDiff);
        // The diff form of the URL also needs a local bottom file, because the patch in applyDiff
        // applies to the existing local data.
        boolean hasBottomFile = usingDiff && LocalConfigFile.getInstance().hasBottomFile();
        String downloadUrl;
        // Host order: a provider host, if set, uses the query-style API; otherwise an A/B switch
        // chooses the CDN query API or the static path-style URL.
        if (!TextUtils.isEmpty(RemoteConfig.provider.getConfigHost()))
        {
            downloadUrl = buildDiffUrl("https://" + RemoteConfig.provider.getConfigHost(), localCv, newCv,
                    hasBottomFile);
        }
        else
        {
            if (RemoteConfig.getInstance().getBoolean("ab_switch_config_cdn_host_0520", false))
            {
                downloadUrl = buildDiffUrl("https://config-cdn.example", localCv, newCv,
                        hasBottomFile);
            }
            else
            {
                downloadUrl = buildConfigUrl("https://config-static.example", localCv, newCv,
                        hasBottomFile);
            }
        }
        // Copies the versions, mode, trigger source, fallback flag and URL onto the entity. Every
        // later stage reads them from there for its reports.
        entity.set(localCv, newCv, usingDiff, from, downgradeFromDiff, downloadUrl);
        Logger.i(TAG, "[MFetcher] doExecute fetch from url: %s", downloadUrl);
        try
        {
            // The pipeline order matters: the signature is checked inside download, the header key
            // is needed by decrypt, and decompress needs plaintext.
            Pair<Response, byte[]> result = download(entity);
            byte[] decompressData = decrypt(result, entity);
            decompress(decompressData, entity);
            // When the config source is not yet enabled after a successful update, writes a
            // per-version KEY_INITIALIZER_DONE_FOR_ flag as "true" to the config store.
            if (!ConfigSource.getInstance().isEnabled()) {
                Logger.i(TAG, "doExecute complete init backup");
                ConfigManagerImpl admin =
                        (ConfigManagerImpl) ConfigSource.getInstance();
                String initializerKey = "KEY_INITIALIZER_DONE_FOR_" + admin.appTools.versionName();
                if (!admin.isEnabled()) {
                    PapmUtils.getConfigInstance().putString(initializerKey, Boolean.TRUE.toString());
                }
            }
            ReportUtils.reportTitanUpdate(localCv, newCv);
        }
        catch (Exception ex)
        {
            if (ex instanceof FrozenUpgradeException)
            {
                // Only FrozenUpgradeException gets error-code reporting; other exceptions skip to
                // the diff or full decision below.
                entity.isMutilProcessSupport = true;
                // The first patch failure for each app version is only remembered in the config
                // store under a version-keyed flag. Later ones are reported with the entity map.
                // For example, on the first PatchFailure after installing a new version, the flag
                // is empty, so it is set to "true" and nothing is reported.
                if (((FrozenUpgradeException) ex).errorCode == ErrorCode.PatchFailure)
                {
                    String errorMsg = ((FrozenUpgradeException) ex).errMsg;
                    Logger.e(TAG_REPORT, "Diff fail. ".concat(errorMsg != null ? errorMsg : ""));
                    ConfigStore configStore = PapmUtils.getConfigInstance();
                    final String versionName = Foundation.instance().appTools().versionName();
                    String key = "KEY_IGNORE_FIRST_DIFF_FAIL_" + versionName;
                    String ignore = configStore.getString(key, null);
                    if (TextUtils.isEmpty(ignore))
                    {
                        Logger.i(TAG_REPORT, "Ignore first diff fail for " + versionName);
                        configStore.putString(key, "true");
                    }
                    else
                    {
                        PapmUtils.reportErrorCode(ErrorCode.PatchFailure.code, errorMsg, null, entity.toMap());
                    }
                }
                else
                {
                    PapmUtils.reportErrorCode(((FrozenUpgradeException) ex).errorCode.code, ((FrozenUpgradeException) ex).errMsg, null, entity.toMap());
                }
            }
            // A failed diff update is retried as a full update with the same entity and source.
            // The retry's exceptions propagate out of this catch.
            if (usingDiff)
            {
                Logger.e(TAG, "doExecute Diff-Upgrade fails, downgrade to Full-Upgrade." + ex.getMessage());
                doExecute(entity, true, from);
            }
            else
            {
                Logger.e(TAG, "doExecute Full-Upgrade fails." + ex.getMessage());
                // A failed full update rethrows only FrozenUpgradeException, after releasing the
                // lock. Other exceptions are swallowed and reach the release below.
                if (ex instanceof FrozenUpgradeException)
                {
                    updateLock.releaseProcessLock();
                    throw (FrozenUpgradeException) ex;
                }
            }
        }
        // Release point for the success path and for swallowed full-update failures; the log shows
        // whether the release succeeded.
        Logger.i(TAG, "doExecuteNew isSuccess: " + updateLock.releaseProcessLock());
    }

    /**
     * Downloads the payload, rejects an empty body, and checks the signature over the response and
     * bytes. The md5 and cvv headers are then stored on the entity. Every failure leaves as
     * FrozenUpgradeException: HTTP code and I/O errors become DownloadFailure with a SLEEP retry
     * strategy, and signature errors are rethrown as they are.
     */
    public final Pair<Response, byte[]> download(@NonNull UpgradeEntity entity)
            throws FrozenUpgradeException
    {
        try
        {
            long downloadStartTime = SystemClock.elapsedRealtime();
            // startTime is the offset from the start of the whole update, not a clock value.
            entity.startTime = downloadStartTime - entity.updateStartTime;
            PapmUtils.reportDownloadStart(entity.usingDiff, entity.isDegrade, entity.perceiveType,
                    entity.startTime, entity.localCv, entity.newCv, entity.downloadUrl);
            Response response = cdnClient.createTask(entity.downloadUrl, null).fetch();
            byte[] data = response.body().bytes();
            Pair<Response, byte[]> result = Pair.create(response, data);
            // An empty body is thrown as IOException, so the IOException handler below reports it
            // as a download failure.
            if (data == null || data.length == 0) throw new IOException("receive empty data");

            long downloadTime = SystemClock.elapsedRealtime() - downloadStartTime;
            entity.downloadTime = downloadTime;
            PapmUtils.reportDownloadSucc(entity.usingDiff, entity.isDegrade, downloadTime, entity.localCv, entity.newCv, entity.perceiveType, entity.downloadUrl, data.length);
            long verifyStartTime = SystemClock.elapsedRealtime();
            PapmUtils.reportVerifyStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
            // The signature is checked before any decryption, so an unsigned or altered payload
            // never reaches decrypt.
            PapmUtils.verifyConfigSignature(result);
            long verifyTime = SystemClock.elapsedRealtime() - verifyStartTime;
            entity.verifySignTime = verifyTime;
            PapmUtils.reportVerifySucc(entity.usingDiff, entity.isDegrade, verifyTime, entity.localCv, entity.newCv, entity.perceiveType);
            // These header values are stored on the entity with entity.set(md5, cvv), ready for
            // the later MD5 check and save.
            String md5 = response.headers().get("x-cos-meta-config-m");
            String cvv = response.headers().get("x-cos-meta-config-cvv");
            entity.set(md5, cvv);
            return result;
        }
        catch (UnexpectedCodeException ex)
        {
            // An unexpected HTTP status is reported with its message and marked as a download
            // downgrade; the code itself goes only to the log.
            int responseCode = ex.getResponseCode();
            String errorMessage = ex.getMessage();
            Logger.e(TAG, "download error: " + errorMessage + " error code: " + responseCode);
            PapmUtils.reportDownloadFail(entity.usingDiff, entity.isDegrade, entity.localCv,
                    entity.newCv, errorMessage, entity.perceiveType, entity.downloadUrl);
            entity.downgradeType = "downgrade_type_download_fail";
            entity.downgradePreTime = SystemClock.elapsedRealtime();
            throw FrozenUpgradeException.create(ErrorCode.DownloadFailure,
                    RetryStrategy.fromCode(RetryStrategy.StrategyCode.SLEEP), errorMessage);
        }
        catch (FrozenUpgradeException e)
        {
            // Only SignVerifyFailure is reported here. Other FrozenUpgradeException codes thrown
            // inside the try are rethrown without a report.
            String errorMsg = e.getMessage();
            if (ErrorCode.SignVerifyFailure.equals(e.errorCode))
            {
                reportVerifyFail(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, errorMsg, entity.perceiveType);
                entity.downgradeType = "downgrade_type_verify_sign_fail";
                entity.downgradePreTime = SystemClock.elapsedRealtime();
            }
            throw e;
        }
        catch (IOException ex)
        {
            String message = ex.getMessage();
            PapmUtils.reportDownloadFail(entity.usingDiff, entity.isDegrade, entity.localCv,
                    entity.newCv, message, entity.perceiveType, entity.downloadUrl);
            entity.downgradeType = "downgrade_type_download_fail";
            entity.downgradePreTime = SystemClock.elapsedRealtime();
            throw FrozenUpgradeException.create(ErrorCode.DownloadFailure,
                    RetryStrategy.fromCode(RetryStrategy.StrategyCode.SLEEP),
                    message);
        }
        catch (Throwable ex)
        {
            // Any other throwable is logged and converted without a fail report or downgrade type.
            String message = ex.getMessage();
            Logger.e(TAG, "download error: " + message);
            throw FrozenUpgradeException.create(ErrorCode.DownloadFailure,
                    RetryStrategy.fromCode(RetryStrategy.StrategyCode.SLEEP),
                    message);
        }
    }

    /**
     * Decides if newCv should be installed. It returns false for null, an env-invalid version, a
     * blacklisted version, or one equal to the local version. If the local version is valid for
     * the app, newCv must be newer; if not, any valid newCv is accepted, so a corrupt local
     * version can always be replaced.
     */
    public final boolean isUpgradeable(String newCv)
    {
        if (newCv == null)
        {
            return false;
        }
        if (!CvInfo.isValidForEnv(newCv))
        {
            return false;
        }
        boolean frozen;
        // Only the membership test runs under the freezer's lock, so the lock is not held during
        // the later file and version checks.
        synchronized (blacklist)
        {
            frozen = blacklist.blacklist.contains(newCv);
        }
        if (frozen)
        {
            Logger.i(TAG, "newCv is in blacklist");
            return false;
        }

        // Objects.equals also covers a null local version, which never equals the non-null newCv
        // here.
        String localCv = LocalConfigFile.getInstance().getLocalConfigVer().cv;
        if (Objects.equals(localCv, newCv))
        {
            Logger.d(TAG, "newCv %s equals to localCv %s, won't update", newCv, localCv);
            return false;
        }

        if (CvInfo.isValidForApp(localCv, true))
        {
            CvInfo localCvInfo = new CvInfo(localCv);
            return new CvInfo(newCv).isNewerThan(localCvInfo);
        }
        else
        {
            return true;
        }
    }

    /**
     * Applies a binary patch to the full local config data and then saves the result through
     * saveNewConfig. An empty patch, empty local data, or any throwable from the patch becomes
     * PatchFailure, which decompress reports and doExecute turns into a full-update fallback.
     */
    public final void applyDiff(@NonNull byte[] subContent, @NonNull UpgradeEntity entity)
            throws Exception
    {
        long diffStartTime = SystemClock.elapsedRealtime();
        reportDiffStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
        // Loads the current local data that the patch applies to; a null or empty result fails the
        // patch below.
        byte[] existContent = LocalConfigFile.getInstance().loadData(true);

        String errorMsg;

        Logger.i(TAG, "start to process Diff");

        do
        {
            if (subContent.length <= 0)
            {
                errorMsg = "Patch fails.diff is empty";
                Logger.e(TAG, errorMsg);
                throw FrozenUpgradeException.create(ErrorCode.PatchFailure, errorMsg);
            }
            if (existContent == null || existContent.length <= 0)
            {
                errorMsg = "Patch fails.local data is empty";
                Logger.e(TAG, errorMsg);
                throw FrozenUpgradeException.create(ErrorCode.PatchFailure, errorMsg);
            }
            try
            {
                // saveNewConfig runs inside this try, so an MD5 or save failure is rewrapped here
                // as PatchFailure with a "Patch fails." message.
                byte[] addContent = CommandCommands.patch(existContent, subContent);
                long diffTime = SystemClock.elapsedRealtime() - diffStartTime;
                entity.diffTime = diffTime;
                PapmUtils.reportDiffSucc(entity.usingDiff, entity.isDegrade, diffTime, entity.localCv, entity.newCv, entity.perceiveType);
                saveNewConfig(addContent, entity);
                return;
            }
            catch (Throwable ex)
            {
                errorMsg = new StringBuilder().append("Patch fails.").append(ex.getMessage()).toString();
                Logger.e(TAG, errorMsg);
                throw FrozenUpgradeException.create(ErrorCode.PatchFailure, errorMsg);
            }
        }
        while (true);
    }

    /**
     * Checks the new data's MD5 against the expected value, then saves it and notifies listeners.
     * An MD5 mismatch throws Md5VerifyFailure. Any throwable during save or notification becomes
     * SaveToLocalFailure with the NO_MORE retry strategy, after the fail report and downgrade
     * mark.
     */
    public final void saveNewConfig(@NonNull byte[] newConfigData, @NonNull UpgradeEntity entity)
            throws FrozenUpgradeException
    {
        Logger.i(TAG, "start to save newConfigData to local");

        long md5CheckStartTime = SystemClock.elapsedRealtime();
        reportMd5CheckStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
        boolean md5CheckSuccess = true;
        String fullMd5 = entity.fullMd5;
        try
        {
            String md5 = ByteString.of(MessageDigest.getInstance("md5").digest(newConfigData)).hex();
            // Compares the lowercase hex digest case-insensitively. A null fullMd5 makes
            // equalsIgnoreCase return false, so a missing expected hash fails the check.
            md5CheckSuccess = md5.equalsIgnoreCase(fullMd5);
        }
        catch (Exception e)
        {
            md5CheckSuccess = false;
        }

        // Thrown outside the save try block, so it keeps the Md5VerifyFailure code.
        if (!md5CheckSuccess)
        {
            Logger.e(TAG, "newConfigData md5 verify Fail");
            throw FrozenUpgradeException.create(ErrorCode.Md5VerifyFailure, "newConfigData md5 verify Fail");
        }

        long md5CheckCostTime = SystemClock.elapsedRealtime() - md5CheckStartTime;
        reportMd5CheckSucc(entity.usingDiff, entity.isDegrade, md5CheckCostTime, entity.localCv, entity.newCv, entity.perceiveType);

        long savePreTime = SystemClock.elapsedRealtime();
        reportSaveStart(entity.usingDiff, entity.isDegrade, entity.localCv, entity.newCv, entity.perceiveType);
        // The success flag is set and the changed keys are computed before saveData runs. Their
        // key set is sent to ConfigConsumer below after the save.
        ConfigFacade.getInstance().setUpdateSuccess(true);
        Map<String, String> changedMap = ConfigFacade.getInstance().diffConfigs(newConfigData);
        Set<String> keysSet = changedMap.keySet();
        ConfigUtils.printUpdatedKeys(TAG, changedMap, entity.newCv);

        try
        {
            // Writes the data with the new version and cvv. The first full update ever also sets a
            // persistent "config_has_full_update" flag.
            LocalConfigFile.getInstance().saveData(newConfigData, false, entity.newCv, entity.newCvv);
            if (!entity.usingDiff && !PrefUtils.getBoolean("config_has_full_update"))
            {
                PrefUtils.putBoolean("config_has_full_update", true);
                Logger.i(TAG, "saveNewConfig first full update config");
            }

            long saveSuccessTime = SystemClock.elapsedRealtime();
            // Sends a summary of every stage time from the entity, plus the total time since
            // updateStartTime and any downgrade type recorded on this or an earlier pass.
            PapmUtils.reportSaveSuccess(entity.downloadTime, entity.verifySignTime,
                    entity.decryptTime, entity.decompressTime, entity.diffTime, md5CheckCostTime, saveSuccessTime - savePreTime,
                    entity.usingDiff, entity.isDegrade,
                    saveSuccessTime - entity.updateStartTime, entity.localCv, entity.newCv, entity.downgradeType, entity.downgradePreTime, entity.perceiveType);

            PapmUtils.getConfigInstance().putString("updateConfigTime", String.valueOf(System.currentTimeMillis()));

            // Sends a GlobalListenerEvent for the new version, then a ConfigConsumer event with
            // the changed keys, only when the key set is non-null.
            if (keysSet != null)
            {
                //通知模块配置更新
                CvvChangeDispatcher.getInstance().eventDispatcher.sendEvent(new GlobalListenerEvent(entity.newCv, 2));

                CvvChangeDispatcher dispatcher = CvvChangeDispatcher.getInstance();
                Logger.i("Apollo.Dispatcher", "dispatch config Change event");
                dispatcher.eventDispatcher.sendEvent(new ConfigConsumer(keysSet));
            }
            //更新结束，修改全局更新状态
            ConfigUpdateStatus.getInstance().setConfigUpToDate(true);
            // Marks the config as up to date in both status holders, then sends a
            // "require_update"/"update_success" check event.
            UpdateToDate.getInstance("config").setUpdated(true);
            CvvChangeDispatcher.getInstance().dispatchCheckUpdate("require_update", "update_success");
        }
        catch (Throwable ex)
        {
            Logger.e(TAG, new StringBuilder().append("Fail to save to localFile.").append(ex.getMessage()).toString());
            reportSaveFail(entity.usingDiff, entity.isDegrade, ex.getMessage(), entity.localCv, entity.newCv, entity.perceiveType);
            entity.downgradeType = "downgrade_type_save_fail";
            entity.downgradePreTime = SystemClock.elapsedRealtime();
            // NO_MORE tells callers not to retry after a local save failure.
            throw FrozenUpgradeException.create(ErrorCode.SaveToLocalFailure,
                    RetryStrategy.fromCode(RetryStrategy.StrategyCode.NO_MORE),
                    ex.getMessage());
        }
    }

    /**
     * Gunzips the whole input into memory. Null input returns null without error. Any exception
     * becomes DeCompressFailure with no further retry, and the stream is closed in every case.
     */
    public final byte[] ungzip(byte[] src)
            throws FrozenUpgradeException
    {
        byte[] result = null;
        GZIPInputStream gzipInputStream = null;
        try
        {
            if (src != null)
            {
                gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(src));
                result = ConfigUtils.readAllBytes(gzipInputStream);
            }
        }
        catch (Exception ex)
        {
            Logger.e(TAG, "unGzip error. " + ex.getMessage());
            throw FrozenUpgradeException.create(ErrorCode.DeCompressFailure, RetryStrategy.
                    noMoreRetry(), ex.getMessage());
        }
        finally
        {
            IOUtils.closeQuietly(gzipInputStream);
        }
        return result;
    }

    // Base event map for the update-flow report; null values are skipped because ConcurrentHashMap rejects them.
    private static ConcurrentHashMap<String, String> buildUpdateMap(String event, boolean usingDiff, boolean isDegrade,
            String localCv, String newCv, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("event", event);
        map.put("isDiff", String.valueOf(usingDiff));
        map.put("isDownGrade", String.valueOf(isDegrade));
        if (perceiveType != null)
        {
            map.put("perceiveType", perceiveType);
        }
        if (localCv != null)
        {
            map.put("oldVersion", localCv);
        }
        if (newCv != null)
        {
            map.put("newVersion", newCv);
        }
        return map;
    }

    /**
     * Logs the event and sends it at once; every update event uses the same report id.
     */
    private static void reportUpdate(String name, ConcurrentHashMap<String, String> map)
    {
        Logger.i(TAG_REPORT_UPDATE, name + " map: " + map);
        ReportUtils.reportImmediately(10845L, map, null, null);
    }

    /**
     * Same as the overload above, but also carries numeric values such as stage times.
     */
    private static void reportUpdate(String name, ConcurrentHashMap<String, String> map, ConcurrentHashMap<String, Long> longMap)
    {
        Logger.i(TAG_REPORT_UPDATE, name + " map: " + map + " longMap: " + longMap);
        ReportUtils.reportImmediately(10845L, map, null, longMap);
    }

    /**
     * Reports the trigger type only, without versions or mode; doExecute sends it once an update
     * is judged upgradeable.
     */
    private static void reportPerceive(String perceiveType)
    {
        ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
        map.put("event", "perceive_version");
        if (perceiveType != null)
        {
            map.put("perceiveType", perceiveType);
        }
        reportUpdate("reportPerceive", map);
    }

    private static void reportDecryptStart(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        reportUpdate("reportDecryptStart", buildUpdateMap("decrypt_start", usingDiff, isDegrade, localCv, newCv, perceiveType));
    }

    /**
     * The reason is fixed text, because decrypt only knows that some step gave null.
     */
    private static void reportDecryptFail(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("decrypt_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        map.put("decrypt_fail_reason_msg", "decrypt error: result is null");
        reportUpdate("reportDecryptFail", map);
    }

    private static void reportDecryptSucc(boolean usingDiff, boolean isDegrade, long decryptTime, String localCv, String newCv, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("decrypt_succ", usingDiff, isDegrade, localCv, newCv, perceiveType);
        ConcurrentHashMap<String, Long> longMap = new ConcurrentHashMap<>();
        longMap.put("decryptTime", decryptTime);
        reportUpdate("reportDecryptSucc", map, longMap);
    }

    /**
     * The fail helpers add their reason message only when it is non-null, because
     * ConcurrentHashMap rejects null values.
     */
    private static void reportVerifyFail(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String message, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("verify_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        if (message != null)
        {
            map.put("verify_fail_reason_msg", message);
        }
        reportUpdate("reportVerifyFail", map);
    }

    private static void reportDecompressStart(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        reportUpdate("reportDecompressStart", buildUpdateMap("decompress_start", usingDiff, isDegrade, localCv, newCv, perceiveType));
    }

    private static void reportDecompressFail(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String message, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("decompress_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        if (message != null)
        {
            map.put("decompress_fail_reason_msg", message);
        }
        reportUpdate("reportDecompressFail", map);
    }

    private static void reportDiffStart(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        reportUpdate("reportDiffStart", buildUpdateMap("diff_start", usingDiff, isDegrade, localCv, newCv, perceiveType));
    }

    private static void reportDiffFail(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String message, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("diff_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        if (message != null)
        {
            map.put("diff_fail_reason_msg", message);
        }
        reportUpdate("reportDiffFail", map);
    }

    private static void reportMd5CheckStart(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        reportUpdate("reportMd5CheckStart", buildUpdateMap("md5_check_start", usingDiff, isDegrade, localCv, newCv, perceiveType));
    }

    /**
     * The MD5 check time goes in the long map and the shared fields in the string map.
     */
    private static void reportMd5CheckSucc(boolean usingDiff, boolean isDegrade, long md5Time, String localCv, String newCv, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("md5_check_succ", usingDiff, isDegrade, localCv, newCv, perceiveType);
        ConcurrentHashMap<String, Long> longMap = new ConcurrentHashMap<>();
        longMap.put("md5Time", md5Time);
        reportUpdate("reportMd5CheckSucc", map, longMap);
    }

    private static void reportMd5CheckFail(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String message, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("md5_check_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        if (message != null)
        {
            map.put("md5_fail_reason_msg", message);
        }
        reportUpdate("reportMd5CheckFail", map);
    }

    private static void reportSaveStart(boolean usingDiff, boolean isDegrade, String localCv, String newCv, String perceiveType)
    {
        reportUpdate("reportSaveStart", buildUpdateMap("save_start", usingDiff, isDegrade, localCv, newCv, perceiveType));
    }

    /**
     * The message parameter comes before the versions here, unlike the other fail helpers, so the
     * arguments must be passed in this order.
     */
    private static void reportSaveFail(boolean usingDiff, boolean isDegrade, String message, String localCv, String newCv, String perceiveType)
    {
        ConcurrentHashMap<String, String> map = buildUpdateMap("save_fail", usingDiff, isDegrade, localCv, newCv, perceiveType);
        if (message != null)
        {
            map.put("save_fail_reason_msg", message);
        }
        reportUpdate("reportSaveFail", map);
    }
}
