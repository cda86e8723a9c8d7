/*
 * Drives the in-app upgrade flow. It asks AppUpgradeHttpClient for upgrade info and decides
 * whether the reply is newer than the installed build. It then shows a dialog in an activity, or
 * keeps the info pending until an activity is offered, and finally downloads, verifies and
 * installs the package. Each stage is first offered to the registered UpgradeMatcher through
 * notifyListener, and a true answer skips the built-in toast, dialog or install step for that
 * stage. State is shared through the DownloadIdStore preferences (installed build, last request
 * number, install in progress, last alert time) and through the pending activity and info fields.
 * Both checks compare against app_version, which only setShowProgress(true) writes; before that,
 * the stored value reads as 0.
 */
package com.valdanor.app_upgrade;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.media.session.PlaybackStateCompatApi21;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.valdanor.app_upgrade.bean.AppUpgradeInfo;
import com.valdanor.app_upgrade.http.ReportAction;
import com.valdanor.app_upgrade.m.AppUpgradeHttpClient;
import com.valdanor.app_upgrade.m.UpgradeReporter;
import com.valdanor.app_upgrade.n.UpgradeViewHolder;
import com.valdanor.core.ab.AbTest;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import com.valdanor.pinduoduo.arch.quickcall.QuickCall;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.network.quickcall.QuickResponse;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import com.valdanor.pinduoduo.upgrade.digest.Md5Utils;
import com.valdanor.pinduoduo.upgrade.task.IrisDownloadChecker;
import com.valdanor.pinduoduo.upgrade.task.IrisDownloadTypes;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class AppUpgradeImpl implements UpgradeView {
    /**
     * Lazily created singleton that keeps the first caller's context for the life of the process;
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    @SuppressLint("StaticFieldLeak")
    public static volatile AppUpgradeImpl instance;
    /**
     * Cached A/B result, null until isPermissionFixEnabled first reads it; static, so it is shared
     * by every instance.
     */
    @Nullable
    public static Boolean fixPermissionFlag = null;
    public final Context context;

    /**
     * When false, setShowProgress(true) removes last_req_internal_no, so the next check sends 0
     * instead of the number saved from the previous reply.
     */
    public boolean lastReqInternalNoEnabled =
            AbTest.instance().isFlowControl("ab_upgrade_lastReqInternalNo_5580", false);//是否使用最近正确的请求版本号
    public DownloadIdStore prefs = new DownloadIdStore();
    public final IrisDownloadTypes downloader;
    @Nullable
    public ApkInstallHandler installer;
    public UpgradeMatcher upgradeListener;
    /**
     * Activity registered by tryShowInActivity while nothing was pending; showOrDeferUpgrade shows
     * into it, and dismissDialog clears it so later results are deferred instead.
     */
    public WeakReference<Activity> activityRef;
    public Map<String, String> pendingParams;
    /**
     * Info from an automatic check that found no live activity; tryShowInActivity consumes it, and
     * doShowAppUpgrade clears it only after all its early-return gates have passed.
     */
    public AppUpgradeInfo pendingUpgradeInfo;
    /**
     * Set by reportExtra and passed unchanged to every checkUpgrade call from both check paths.
     */
    public Map<String, Object> requestParams;

    public AppUpgradeImpl(Context context) {
        this.context = context;
        this.downloader = new IrisDownloadChecker(context);
    }

    /**
     * Double-checked locking: only the first call's context is stored, and contexts passed later
     * are ignored.
     */
    public static AppUpgradeImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (AppUpgradeImpl.class) {
                if (instance == null) {
                    instance = new AppUpgradeImpl(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void showUpgradeDialog(ActivityRef ref, Map<String, String> extraParams) {
        final Toast toast = Toast.makeText(context, R.string.strToastCheckingUpgrade, Toast.LENGTH_SHORT);
        toast.show();

        AppUpgradeHttpClient call = AppUpgradeHttpClient.getInstance();
        call.checkUpgrade(true, requestParams, new QuickCall.Callback2<AppUpgradeInfo>() {
            @Override
            public void onFailure(IOException e) {
                Logger.e("Upgrade.PDDAppUpgradeImpl", "upgrade checkAppUpgradeManual onFailure:" + e.getMessage());
                // Event -1 goes to the listener; if it consumes it, the checking toast is not
                // cancelled and simply expires.
                if (notifyListener(-1, null, null)) return;

                toast.cancel();
                // The network reply may arrive after the activity has finished, so the error toast
                // is shown only while the weak reference still points to a live activity.
                if (!ref.isActivityGone()) {
                    Activity activity = ref.activityWeakRef.get();
                    Toast.makeText(activity, R.string.strToastCheckUpgradeError, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponse(QuickResponse<AppUpgradeInfo> response) {
                toast.cancel();
                if (!response.isSuccessful()) {
                    Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade onResponse not successful:" + response.toString());
                    notifyListener(-1, null, null);
                    return;
                }
                AppUpgradeInfo info = response.body;
                Activity activity = ref.activityWeakRef.get();
                // Counts as latest when there is no body, buildNo is not positive, or buildNo is
                // below the stored app_version. Example: stored 500, reply 499 gives latest; reply
                // 500 or 501 goes to the new-version branch.
                boolean isBestVersion = info == null || info.buildNo <= 0 || info.buildNo < prefs.prefs.getInt("app_version", 0);

                if (isBestVersion) {
                    if (notifyListener(1, null, null)) return; // already latest
                    Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade already latest version");
                    if (!ref.isActivityGone()) {
                        Toast.makeText(activity, R.string.strToastYourAreTheLatestVersion, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The request number is saved so the next request sends it. alertPeriod 0
                    // makes doShowAppUpgrade skip its throttle, and silence and upgradeType are
                    // overwritten with fixed strings before the info is saved and shown.
                    prefs.prefs.putLong("last_req_internal_no", info.upgradeInternalNo);
                    info.alertPeriod = 0;
                    info.silence = "Never";
                    info.upgradeType = "Manual";
                    saveUpgradeInfo(info);

                    Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade new version found, info.buildNo:" + info.buildNo);
                    if (notifyListener(1, info, null)) return;
                    if (!ref.isActivityGone()) {
                        doShowAppUpgrade(activity, info, null, null);
                    }
                }
            }
        }, prefs.prefs.getLong("last_req_internal_no", 0L));
    }

    @Override
    public void setShowProgress(boolean includesUpgradeCheck) {
        if (includesUpgradeCheck) {
            try {
                int internalNo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                if (!lastReqInternalNoEnabled) {
                    prefs.prefs.remove("last_req_internal_no");
                }

                prefs.prefs.putInt("app_version", internalNo);
                // installApp writes installing_app_version before launching the installer.
                // Example: it stored 600, and the app restarts with versionCode 600, so InstallOk
                // and the custom event are reported and the key is removed, which keeps the report
                // to a single time.
                if (prefs.prefs.getLong("installing_app_version", 0L) == internalNo) {
                    prefs.prefs.remove("installing_app_version");

                    Map<String, String> params = new HashMap<>();
                    params.put("current_version", internalNo + "");
                    params.put("tag", "appUpgradeReport");
                    CommandCommands.trackCustomEvent(10295L, null, params, null, null);
                    UpgradeReporter reporter = UpgradeReporter.getInstance(context);
                    // The report describes the running build, so buildNo comes from the package
                    // and the internal number and version name from Foundation's app tools.
                    AppUpgradeInfo info = new AppUpgradeInfo();
                    info.buildNo = internalNo;
                    info.upgradeInternalNo = Foundation.instance().appTools().internalNo();
                    info.version = Foundation.instance().appTools().versionName();
                    reporter.report(ReportAction.InstallOk, info);
                    Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade install ok");
                }
                Logger.i("Upgrade.PDDAppUpgradeImpl", "应用升级");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        downloader.init(prefs.getDownloadId(), includesUpgradeCheck);
        PlaybackStateCompatApi21.downloadPicture(context);
    }

    /**
     * True only when a listener is set and its matchCondition accepts the event; callers treat
     * true as handled and skip their default step. Codes sent: -1 failed check, 1 check result, 2
     * before the dialog, 3 ok click, 4 cancel, 5 download finished.
     */
    public final boolean notifyListener(int event, AppUpgradeInfo info, Map<String, String> extraParams) {
        return upgradeListener != null && upgradeListener.matchCondition(event, info, extraParams);
    }

    @Override
    public void setForceUpgrade(boolean manual) {
        AppUpgradeHttpClient call = AppUpgradeHttpClient.getInstance();
        call.checkUpgrade(manual, requestParams, new QuickCall.Callback2<AppUpgradeInfo>() {
            @Override
            public void onFailure(IOException e) {
                notifyListener(-1, null, null);
            }

            @Override
            public void onResponse(QuickResponse<AppUpgradeInfo> response) {
                // If the listener does not consume -1, execution continues to the body check,
                // where a null body counts as latest and sends event 1.
                if (!response.isSuccessful()) {
                    Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade onResponse not successful:" + response.toString());
                    if (notifyListener(-1, null, null)) return;
                }
                AppUpgradeInfo info = response.body;
                boolean isBestVersion = info == null || info.buildNo <= 0 || info.buildNo < prefs.prefs.getInt("app_version", 0);
                if (isBestVersion) {
                    notifyListener(1, null, null); // already latest
                    return;
                }

                Logger.i("Upgrade.PDDAppUpgradeImpl", info.toString());
                prefs.prefs.putLong("last_req_internal_no", info.upgradeInternalNo); // 保存这次请求的值，下次请求会根据这次请求的值来对比，看是否有更的版本
                saveUpgradeInfo(info);
                if (notifyListener(1, info, null)) return;
                // Silent updates start downloading directly on the callback's thread; the dialog
                // for them comes later from handleDownloadComplete.
                if (info.isSilence()) {
                    downloadApp(info, true);
                } else {
                    // Dialog work is posted to the main handler for the Upgrade business rather
                    // than run on the network callback's thread.
                    ThreadPoolDelegate.InstanceHolder.INSTANCE.createMainHandler(ThreadBiz.Upgrade)
                            .handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showOrDeferUpgrade(info, null);
                                }
                            });
                }
            }
        }, prefs.prefs.getLong("last_req_internal_no", 0L));
    }

    /**
     * Shows into the activity registered by tryShowInActivity if it is still referenced. Otherwise
     * only the info is kept, and downloadInfo is dropped, so doShowAppUpgrade later asks the
     * downloader for the finished file again.
     */
    private void showOrDeferUpgrade(AppUpgradeInfo info, IrisDownloadTypes.TaskInfo2 downloadInfo) {
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                doShowAppUpgrade(activity, info, downloadInfo, pendingParams);
                return;
            }
        }
        pendingUpgradeInfo = info; // defer
    }

    @Override
    public void dismissDialog() {
        activityRef = null;
        pendingParams = null;
    }

    @Override
    public boolean tryShowInActivity(Activity activity, Map<String, String> extraParams) {
        if (pendingUpgradeInfo == null) {
            activityRef = new WeakReference<>(activity);
            pendingParams = extraParams;
            return false;
        } else {
            doShowAppUpgrade(activity, pendingUpgradeInfo, null, extraParams);
            return true;
        }
    }

    @Override
    public void reportExtra(Map<String, Object> extraParams) {
        this.requestParams = extraParams;
    }

    /**
     * Checks that the activity is alive, applies the alert throttle, lets the listener take event
     * 2, then builds the dialog and wires the cancel and ok buttons according to whether a
     * finished download exists.
     */
    public final void doShowAppUpgrade(final Activity activity, final AppUpgradeInfo info, @Nullable IrisDownloadTypes.TaskInfo2 downloadInfo, final Map<String, String> extraParams) {
        if (activity.isFinishing()) { // activity is Finishing
            return;
        }
        if (activity.isDestroyed()) {
            return;
        }

        DownloadIdStore prefs = DownloadIdStore.getInstance();
        // A negative alertPeriod suppresses the dialog entirely, zero shows it every time, and a
        // positive value throttles it.
        if (info.alertPeriod < 0) {
            return;
        }
        if (info.alertPeriod > 0) {
            long lastAlertTime = prefs.prefs.getLong("app_upgrade_last_alert_time", 0);
            // alertPeriod is multiplied by 60 before comparing with the server time. Example: last
            // alert 1000 with alertPeriod 5 gives 1300, so a serverTime of 1200 is suppressed and
            // 1300 is shown.
            if ((lastAlertTime + info.alertPeriod * 60L) > info.serverTime) {
                return;
            }
        }
        // The timestamp is written before the listener check, so a dialog replaced by the listener
        // still counts toward the throttle.
        prefs.prefs.putLong("app_upgrade_last_alert_time", info.serverTime);

        // A listener taking event 2 suppresses the built-in dialog only for infos that are not
        // manual; manual infos are still shown.
        if (notifyListener(2, info, extraParams)) {
            if (!info.isManual()) { // 不是手动检查
                return;
            }
        }

        final UpgradeViewHolder viewHolder = new UpgradeViewHolder(activity, info);
        final Dialog dialog = new Dialog(activity, R.style.Theme_Transparent);
        dialog.setContentView(viewHolder.rootView);
        dialog.show();

        //自适应高度
        viewHolder.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is removed first because setAttributes triggers another layout
                // pass, which would otherwise call it again.
                viewHolder.rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int rootHeight = viewHolder.rootView.getMeasuredHeight();

                Window dialogWindow = dialog.getWindow();
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                WindowManager wm = activity.getWindowManager();
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                int heightLimit = (int) (dm.heightPixels * 0.65);

                if (rootHeight > heightLimit) {
                    lp.height = heightLimit;
                } else {
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }

                if (isPermissionFixEnabled()) {
                    lp.width = (int) (screenWidth * 0.853);
                } else {
                    lp.width = (int) (screenWidth * 0.78);
                }

                dialogWindow.setAttributes(lp);
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            }
        });

        pendingUpgradeInfo = null;
        Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade doShowAppUpgrade");
        UpgradeReporter.getInstance(activity).report(ReportAction.AlertShow, info);
        // "Force" is matched ignoring case; it hides the cancel icon and blocks back or outside
        // cancel. Other types route both the icon and the back press through onCancel, which
        // reports AlertCancel and event 4.
        if ("Force".equalsIgnoreCase(info.upgradeType)) {
            viewHolder.cancelImage.setVisibility(View.INVISIBLE);
            dialog.setCancelable(false);
        } else {
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            };

            viewHolder.cancelImage.setOnClickListener(cancelListener);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    reportAlertClick(info, true, extraParams);
                }
            });
        }
        // 检验已下载文件
        if (downloadInfo == null) {
            downloadInfo = downloader.readyForInstall(prefs.getDownloadId());
        }

        // With no resumable finished download, ok starts a fresh download. Otherwise ok installs
        // the existing file after checking its MD5 again.
        if (downloadInfo == null || !downloadInfo.resumable) {
            View.OnClickListener onOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportAlertClick(info, false, extraParams);
                    // This comparison is case-sensitive; dialogs of the Force type stay open after
                    // ok.
                    if (!"Force".equals(info.upgradeType)) {
                        dialog.dismiss();
                    }
                    promptDownload(info);
                }
            };
            viewHolder.okButton.setOnClickListener(onOkClickListener);
        } else {// install downloaded file
            // The install label replaces the button text only when the server supplied no ok text.
            if (TextUtils.isEmpty(viewHolder.upgradeInfo.okText)) {
                viewHolder.okButton.setText(R.string.strUpgradeDialogInstallBtn);
            }
            final IrisDownloadTypes.TaskInfo2 readyTask = downloadInfo;
            View.OnClickListener onOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.i("Upgrade.PDDAppUpgradeImpl", "已经存在安装包");
                    reportAlertClick(info, false, extraParams);
                    if (!"Force".equals(info.upgradeType)) {
                        dialog.dismiss();
                    }

                    // An empty expected MD5 or a mismatch discards the stored download and starts
                    // over, so a corrupt or stale file is never passed to installApp from here.
                    if (TextUtils.isEmpty(info.md5) ||
                            !info.md5.equalsIgnoreCase(Md5Utils.computeFileMd5(new File(readyTask.url)))) {
                        Logger.i("Upgrade.PDDAppUpgradeImpl", "md5 error");
                        downloader.clean(prefs.getDownloadId());
                        promptDownload(info);
                    } else {
                        installApp(readyTask, info);
                    }
                }
            };
            viewHolder.okButton.setOnClickListener(onOkClickListener);
        }
    }

    public static boolean isPermissionFixEnabled() {
        // The A/B lookup runs on the first call only; later calls return the cached static value.
        if (fixPermissionFlag == null) {
            fixPermissionFlag = AbTest.instance().isFlowControl("ab_fix_upgrade_permission_5950", false);
        }
        return fixPermissionFlag;
    }


    /**
     * Both check paths call this before notifying the listener, so the stored sub type and
     * internal number always reflect the newest reply that was newer than the installed build.
     */
    private void saveUpgradeInfo(AppUpgradeInfo info) {
        prefs.prefs.putString("upgrade_sub_type", info.upgradeSubType);
        prefs.prefs.putLong("upgrade_internal_no", info.upgradeInternalNo);
    }

    /**
     * Reports AlertCancel or AlertClick, then forwards event 4 or 3 with the dialog's extra
     * params; the listener's return value is not used here.
     */
    private void reportAlertClick(AppUpgradeInfo info, boolean isCancel, Map<String, String> hijackData) {
        Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade onAlertClick");
        UpgradeReporter.getInstance(context).report(isCancel ? ReportAction.AlertCancel : ReportAction.AlertClick, info);

        notifyListener(isCancel ? 4 : 3, info, hijackData);
    }

    /**
     * The download is started as AppDownloadTask on the reserved Upgrade executor, so the click
     * handler returns at once; the toast is shown right away on the calling thread.
     */
    private void promptDownload(final AppUpgradeInfo info) {
        ThreadPoolDelegate.InstanceHolder.INSTANCE.executor
                .executeReserved(ThreadBiz.Upgrade, "PDDAppUpgradeImpl#startPromptDownload", new AppDownloadTask(this, info));
        Toast.makeText(context, R.string.strUpgradeStartDownload, Toast.LENGTH_SHORT).show();
    }

    /**
     * Wraps the info, this instance and the context in AppIrisInfoFacade and hands it to the
     * downloader; showToast is not read here.
     */
    public void downloadApp(AppUpgradeInfo info, boolean showToast) {
        downloader.downloadFile(new AppIrisInfoFacade(context, this, info));
    }

    /**
     * Failed downloads return without notice. On success, event 5 may take over; otherwise, on the
     * main thread, silent infos get the dialog with the ready file, and other infos go straight to
     * installApp.
     */
    public void handleDownloadComplete(boolean success, final AppUpgradeInfo info, final IrisDownloadTypes.TaskInfo2 downloadInfo) {
        Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade handleAppDownloadComplete, success:" + success);
        if (!success) {
            return;
        }

        if (notifyListener(5, info, null)) return; // downloaded

        ThreadPoolDelegate.InstanceHolder.INSTANCE
                .createMainHandler(ThreadBiz.Upgrade)
                .handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info.isSilence()) {
                            showOrDeferUpgrade(info, downloadInfo);
                        } else {
                            installApp(downloadInfo, info);
                        }
                    }
                });
    }

    /**
     * Two gates run before installing: the file's MD5 must match info.md5, and the archive's
     * versionCode must not be below the installed one. Example: installed 600, archive 599 is
     * rejected and 600 is accepted. A failed gate schedules the file for deletion at exit.
     */
    private void installApp(IrisDownloadTypes.TaskInfo2 downloadInfo, AppUpgradeInfo info) {
        try {
            File file = new File(downloadInfo.url);
            if (!info.md5.equalsIgnoreCase(Md5Utils.computeFileMd5(file))) {
                Logger.i("Upgrade.PDDAppUpgradeImpl", "intall app md5 error");
                file.deleteOnExit();
                return;
            }

            final PackageManager pm = context.getPackageManager();
            PackageInfo takePackageInfo = pm.getPackageArchiveInfo(downloadInfo.url, PackageManager.GET_ACTIVITIES);
            PackageInfo currentPackageInfo = pm.getPackageInfo(context.getPackageName(), 0);

            if (takePackageInfo == null || takePackageInfo.versionCode < currentPackageInfo.versionCode) {
                file.deleteOnExit();
                Logger.i("Upgrade.PDDAppUpgradeImpl", "versionCode error");
                return;
            }
            Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade begin installApp buildNo" + info.buildNo);
            UpgradeReporter.getInstance(context).report(ReportAction.InstallBegin, info);
            // Written before launching so that setShowProgress(true) on the next start can tell
            // the install succeeded by matching versionCode.
            prefs.prefs.putLong("installing_app_version", info.buildNo);

            File apkFile = new File(downloadInfo.url);
            Logger.i("Upgrade.PDDAppUpgradeImpl", "upgrade Info.fileName：" + downloadInfo.url + "  , downloadInfo.totalBytes:" + downloadInfo.time + "  , real file totalBytes:" + apkFile.length());

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The installer receives the intent, the package MIME type and the file. Without an
            // installer, the intent is started with only its action, category and the new-task
            // flag.
            if (installer != null) {
                installer.launchInstall(context, intent, "application/vnd.android.package-archive", apkFile, false);
            }

            // Below Android N the file is made world-readable so the separate installer process
            // can read it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                apkFile.setReadable(true, false);
            }
            // The new-task flag is required because the stored context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.start_activity_error, Toast.LENGTH_SHORT).show();
            Logger.e("Upgrade.PDDAppUpgradeImpl", "install app error: " + e.getMessage());
        }
    }

    /**
     * 注册一个升级监听器, 监听升级过程当中的所有状态
     */
    public void setUpgradeListener(UpgradeMatcher upgradeListener) {
        // Replaces any earlier listener; with null, notifyListener returns false and every default
        // step runs.
        this.upgradeListener = upgradeListener;
    }

    public void setInstaller(@Nullable ApkInstallHandler installer) {
        // With null, installApp starts the bare intent without the installer's preparation.
        this.installer = installer;
    }

}
