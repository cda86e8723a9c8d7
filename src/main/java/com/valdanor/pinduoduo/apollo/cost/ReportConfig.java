/*
 * Holds static flags and frequencies for config-center reporting. ConfigRefreshTask writes the
 * report frequencies and the useless-file deletion switch into the PapmUtils config store. It then
 * registers a UselessFileSwitchListener, so the stored switch follows later changes to that
 * experiment key.
 */
package com.valdanor.pinduoduo.apollo.cost;

import app.obtedor.util.PapmUtils;

import com.valdanor.pinduoduo.remoteconfig.RemoteConfig;
import com.valdanor.pinduoduo.apollo.internal.ListenerManager;
import com.valdanor.pinduoduo.apollo.task.ControlCenterHolder;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 负责配置中心参数上报
 */
public class ReportConfig {

    public static final AtomicBoolean reporting = new AtomicBoolean(false);

    /**
     * Starts at 200.
     */
    public static int reportFrequency = 200;

    public static final AtomicBoolean started = new AtomicBoolean(false);

    public static final AtomicBoolean configLoaded = new AtomicBoolean(false);

    public static final AtomicBoolean deleteEnabled = new AtomicBoolean(false);

    public static int configFrequency = 1;

    public static final AtomicBoolean configFrequencyLoaded = new AtomicBoolean(false);

    public static int abFrequency = 1;

    public static final AtomicBoolean abFrequencyLoaded = new AtomicBoolean(false);

    public static int expFrequency = 1;

    public static final AtomicBoolean expFrequencyLoaded = new AtomicBoolean(false);

    public static class ConfigRefreshTask implements Runnable {
        @Override
        public void run() {
            // If no control center is available, requireNonNull throws NullPointerException and
            // the task stops before storing anything; each later write is preceded by the same
            // check.
            Objects.requireNonNull(ControlCenterHolder.getControlCenter());
            int reportFrequency = PapmUtils.parseIntOrZero("200");
            // A parsed value of 0 falls back to 200. The three frequencies below have no such
            // fallback, so a 0 from them is stored as is.
            int frequency = reportFrequency == 0 ? 200 : reportFrequency;
            PapmUtils.getConfigInstance().putInt("report_frequency", frequency);
            Objects.requireNonNull(ControlCenterHolder.getControlCenter());
            int configFrequency = PapmUtils.parseIntOrZero("1");
            PapmUtils.getConfigInstance().putInt("report_config_frequency", configFrequency);
            Objects.requireNonNull(ControlCenterHolder.getControlCenter());
            int abFrequency = PapmUtils.parseIntOrZero("1");
            PapmUtils.getConfigInstance().putInt("report_ab_frequency", abFrequency);
            Objects.requireNonNull(ControlCenterHolder.getControlCenter());
            int expFrequency = PapmUtils.parseIntOrZero("1");
            PapmUtils.getConfigInstance().putInt("report_exp_frequency", expFrequency);

            // The current value is stored once here, so the store is set before the listener first
            // fires.
            boolean open = RemoteConfig.getInstance().getBoolean("open_del_useless_file", false);
            PapmUtils.getConfigInstance().putBoolean("open_del_useless_file", open);
            UselessFileSwitchListener switchListener = new UselessFileSwitchListener();
            // The listener stays registered after this task ends and rewrites the stored switch on
            // each change.
            ListenerManager.getInstance().registerExpKeyChangeListener("open_del_useless_file", false, switchListener);
        }
    }

}
