/*
 * Reports the long-link state when the main process moves between foreground and background. On a
 * background event a timer starts and a persisted flag is set to 1; if the timer fires after the
 * threshold, a report is sent and the flag is cleared. A return to the foreground before the
 * threshold sends its own report. At process start, a flag still at 1 means the last background
 * period never reached its timer report, so one catch-up report is sent. Every step runs on
 * workHandler's thread, which orders access to the static state, and init must run first so the
 * threshold and prefs are loaded.
 */
package com.valdanor.basiccomponent.titan.profiler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.thread.ThreadRegistry;
import com.valdanor.core.config.Configuration;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.app.ProcessNameUtil;

import prefs.PrefsManager;
import prefs.PrefsProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * 长链接还活着的情况下，进入退后台长连接状态监控
 *
 */
public class LongLinkBackGroundStatusMonitor {
    /**
     * Default of 120 s; init replaces it with the configured value.
     */
    private static long backgroundTimeThreshold = 120000L;
    /**
     * Time of the last onForeground call in either direction, not only foreground ones; it is 0
     * until the first call.
     */
    private static long lastOnForegroundTimestamp;

    private static boolean curForeground;
    private static final String TAG = "LongLinkBackGroundStatusMonitor";

    /**
     * Used both as the delayed message code and as a report type; getReportKey maps each of these
     * four types to its own base value.
     */
    private static final int BACKGROUND_TIMER_REPORT = 1;
    private static final int ON_ENTER_BACKGROUND = 2;
    private static final int ON_ENTER_FOREGROUND_BEFORE_BACKGROUND_REPORT = 3;
    private static final int PROCESS_RESTART_WHEN_BEFORE_BACKGROUND_REPORT = 4;

    private static long initTime;

    /**
     * Prefs entry that is 1 from entering the background until a timer or catch-up report is sent,
     * and 0 after.
     */
    private static final String BACKGROUND_LONGLINK_REPORT_STATUS_KEY = "background_longlink_report_status";

    @Nullable
    private static PrefsProvider.Prefs monitorKv;

    /**
     * Only the timer message is acted on: it reports and clears the persisted flag so the next
     * process start sends no catch-up report.
     */
    static private Handler workHandler = ThreadRegistry.attachHandler(1, new ThreadRegistry.Callback() {
        @Override
        public void handleMessage(Message msg) {
            if(msg == null){
                return;
            }
            switch (msg.what){
                case BACKGROUND_TIMER_REPORT:
                    report(BACKGROUND_TIMER_REPORT,null);
                    setBackgroundLongLinkReportStatus(0);
                    break;
                default:
                    Logger.i(TAG, "msg.what:%d", msg.what);
                    break;
            }
        }
    });

    private static int CMT_KV_GROUP_ID = 90056;
    public static int CMT_PB_GROUP_ID = 10060;

    /**
     * Returns 0 when prefs are not loaded yet or the key was never written.
     */
    private static long getBackgroundLongLinkReportStatus(){
        long ret = 0;
        if(monitorKv != null){
            ret = monitorKv.getLong(BACKGROUND_LONGLINK_REPORT_STATUS_KEY,0);
            if(ret != 0){
                Logger.i(TAG,"getBackgroundLongLinkReportStatus ret:%d",ret);
            }
        }
        return ret;
    }

    /**
     * Both LONGLINK_STATUS_UNKNOWN and NO_CONNECTED count as disconnected; any status not listed
     * yields LONG_LINK_UNKNOW, whose value is 0.
     */
    private static int getCurLongLinkReportStatus(){
        int status = Titan.getLonglinkStatus();
        LongLinkReportStatus statusCode = LongLinkReportStatus.LONG_LINK_UNKNOW;
        switch (status){
            case Titan.LONGLINK_STATUS_UNKNOWN:
                statusCode = LongLinkReportStatus.LONG_LINK_DISCONNECTED;
                break;

            case Titan.LONGLINK_STATUS_SESSION_UNKNOW:
                statusCode = LongLinkReportStatus.LONG_LINK_CONNECTED;
                break;

            case Titan.LONGLINK_STATUS_SESSION_DONE_NO_AUTH:
            case Titan.LONGLINK_STATUS_SESSION_DONE_AUTH:
                statusCode = LongLinkReportStatus.LONG_LINK_SESSION_SUCC;
                break;

            case Titan.LONGLINK_STATUS_SESSION_FAIL_NO_AUTH:
            case Titan.LONGLINK_STATUS_SESSION_FAIL_AUTH:
                statusCode = LongLinkReportStatus.LONG_LINK_SESSION_FAILED;
                break;

            case Titan.LONGLINK_STATUS_NO_CONNECTED:
                statusCode = LongLinkReportStatus.LONG_LINK_DISCONNECTED;
                break;

            case Titan.LONGLINK_STATUS_CONNECTED:
                statusCode = LongLinkReportStatus.LONG_LINK_CONNECTED;
                break;

            default:
                break;
        }

        return statusCode.getStatus();
    }

    /**
     * The base values are spaced by 10 and the status adds 0 to 4, so each type gets its own
     * range; for example a timer report while the session succeeded gives 20 + 3 = 23, and an
     * unlisted type gives 10000 plus the status.
     */
    private static int getReportKey(int reportType){
        int ret = 10000;
        switch (reportType){
            case BACKGROUND_TIMER_REPORT:
                ret = 20;
                break;
            case ON_ENTER_BACKGROUND:
                ret = 0;
                break;
            case ON_ENTER_FOREGROUND_BEFORE_BACKGROUND_REPORT:
                ret = 10;
                break;
            case PROCESS_RESTART_WHEN_BEFORE_BACKGROUND_REPORT:
                ret = 30;
                break;
            default:
        }
        return ret + getCurLongLinkReportStatus();
    }

    static public void init(){
        initTime = System.currentTimeMillis();

        long threshold = 120000;

        String thresholdStr = Configuration.getInstance().getConfiguration("Titan.longlink_background_report_threshold_ms", "");
        monitorKv = PrefsManager.getInstance().getPrefs(TAG, true);

        // An empty config keeps the current threshold, while a value that fails to parse resets it
        // to 120000 through the local default.
        if(!TextUtils.isEmpty(thresholdStr)){
            if (!TextUtils.isEmpty(thresholdStr)) {
                try {
                    threshold = Long.parseLong(thresholdStr);
                } catch (NumberFormatException e) {
                    Logger.w("NumberUtils", e);
                }
            }
            backgroundTimeThreshold = threshold;
        }
        Logger.i(TAG, "init backgroundTimeThreshold:%d",backgroundTimeThreshold);

        // Posting puts the start check on the same thread as onForeground and the timer, after any
        // of their tasks already queued.
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                processStartCheck();
            }
        });
    }

    /**
     * Compares the current process name with the package name, which Android uses as the main
     * process name by default.
     */
    private static boolean isMainProcess(@NonNull Context context){
        String processName = ProcessNameUtil.currentProcessName();
        String packName = context.getPackageName();

        if(packName.equals(processName)){
            return true;
        }

        return false;
    }

    /**
     * Ignored for a null context or any process other than the main one; the work is posted, so
     * callers on any thread never touch the static state directly.
     */
    static public void onForeground(final Context context,final boolean foreground){
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG,"onForeground:%b, curForeground:%b, longlinkStatus:%d",foreground,curForeground,Titan.getLonglinkStatus());
                if(context == null){
                    Logger.w(TAG,"context is null, return");
                    return;
                }

                //仅主进程
                if(!isMainProcess(context)){
                    Logger.w(TAG,"isMainProcess false, return");
                    return;
                }
                long now = System.currentTimeMillis();
                if(!foreground){
                    //如果后台定时上报延迟任务还有则移除
                    if(workHandler.hasMessages(BACKGROUND_TIMER_REPORT)){
                        Logger.i(TAG, "has BACKGROUND_TIMER_CHECK msg, lastOnForegroundTimestamp:%d, now:%d, remove",lastOnForegroundTimestamp,now);
                        workHandler.removeMessages(BACKGROUND_TIMER_REPORT);
                    }

                    //当应用退入后后台时，开启定时动作,标记进入退后台任务
                    workHandler.sendEmptyMessageDelayed(BACKGROUND_TIMER_REPORT, backgroundTimeThreshold);
                    setBackgroundLongLinkReportStatus(1);
                    report(ON_ENTER_BACKGROUND,null);
                }else {
                    //进入前台
                    if(!curForeground && (System.currentTimeMillis() - lastOnForegroundTimestamp) < backgroundTimeThreshold){
                        report(ON_ENTER_FOREGROUND_BEFORE_BACKGROUND_REPORT,null);
                    }
                }
                // Updated after both branches, so the next comparison measures from this call.
                curForeground = foreground;
                lastOnForegroundTimestamp = now;
            }
        });
    }

    /**
     * 进程开始时检查是否需要补发退后台任务的补发过成功的
     */
    static private void processStartCheck(){
        //进程刚进来
        if(!curForeground && (System.currentTimeMillis() - lastOnForegroundTimestamp) <= 5000){
            //新进程的话 curForeground:false, System.currentTimeMillis() - lastOnForegroundTimestamp 比较小
            Logger.i(TAG, "processStartCheck curForeground:%s, lastOnForegroundTimestamp:%d",curForeground,lastOnForegroundTimestamp);
        }else {
            //执行一次补齐动作
            if(1l == getBackgroundLongLinkReportStatus()){
                report(PROCESS_RESTART_WHEN_BEFORE_BACKGROUND_REPORT,null);
                setBackgroundLongLinkReportStatus(0);
            }
        }
    }

    /**
     * Fills the caller's map, or a new one, with the report key and current state values; the
     * entries are strings because the map type is String to String.
     */
    static private void report(int reportType, @Nullable  Map<String,String> extraInfo){
        int reportKey = getReportKey(reportType);
        if(extraInfo == null){
            extraInfo = new HashMap<>();
        }
        extraInfo.put("reportKey",""+reportKey);
        extraInfo.put("longlinkStatus",""+Titan.getLonglinkStatus());
        extraInfo.put("lastOnForegroundTimestamp",""+lastOnForegroundTimestamp);
        extraInfo.put("curForeground",""+curForeground);
        extraInfo.put("now",""+System.currentTimeMillis());

        Logger.i(TAG, "reportKey:%d, extraInfo:%s",reportKey,extraInfo);
        Titan.getReporter().titanSceneReport(4, 1, null, extraInfo, null, null);
    }

    /**
     * Writes the value and reads it back; a mismatch is only logged, and nothing is stored before
     * init has loaded monitorKv.
     */
    static private void setBackgroundLongLinkReportStatus(long status){
        if(monitorKv != null){
            monitorKv.putLong(BACKGROUND_LONGLINK_REPORT_STATUS_KEY, status);
            long ret =  monitorKv.getLong(BACKGROUND_LONGLINK_REPORT_STATUS_KEY, -1);
            if(ret != status){
                Logger.i(TAG, "setBackgroundLongLinkReportStatus wait:%d, getData:%d",status,ret);
            }
        }
    }
    /**
     * getReportKey adds the status value to the base of the report type.
     */
    public enum LongLinkReportStatus{
        LONG_LINK_UNKNOW(0),
        LONG_LINK_DISCONNECTED(1),
        LONG_LINK_CONNECTED(2),
        LONG_LINK_SESSION_SUCC(3),
        LONG_LINK_SESSION_FAILED(4);

        public int status;
        LongLinkReportStatus(int status){
            this.status = status;
        }

        public int getStatus(){
            return status;
        }
    }
}
