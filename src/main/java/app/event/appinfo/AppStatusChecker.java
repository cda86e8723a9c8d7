/*
 * Gates event handling by process. Events are enabled only in the main process, the one whose name
 * equals the package name. Reporting is always off and every event name is allowed. An event
 * counts as blocked when ConfigUtils says a process with that name is running.
 */
package app.event.appinfo;

import android.app.PddActivityThread;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.event.gate.EventSwitch;

import com.valdanor.pinduoduo.apollo.cost.ConfigUtils;

public class AppStatusChecker implements EventSwitch {

    @Override
    public boolean isEnabled() {
        String packageName = CommandCommands.appContext.getPackageName();
        String currentProcessName = PddActivityThread.currentProcessName();
        Logger.i("Event.DdjbAppInfo",
                "isMainProcess packageName=%s,currentProcessName=%s", packageName,
                currentProcessName);
        // For example, package "a.b" in process "a.b:push" compares unequal, so the result is
        // false.
        return packageName.equals(currentProcessName);
    }

    @Override
    public boolean isReportEnabled() {
        return false;
    }

    @Override
    public boolean isAllowed(@NonNull String eventName) {
        return true;
    }

    @Override
    public boolean isBlocked(String eventName) {
        // The event name is treated as a process name here, so "blocked" means that process is
        // alive.
        boolean isProcessAlive = ConfigUtils.isProcessRunning(eventName);
        Logger.i("Event.DdjbAppInfo",
                "isProcessAlive processName=%s,isAlive=%b", eventName, isProcessAlive);
        return isProcessAlive;
    }
}
