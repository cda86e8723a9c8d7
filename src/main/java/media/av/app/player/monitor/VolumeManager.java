/*
 * Tracks, for the whole process, whether the music stream volume is zero, and tells registered
 * players when it is. refreshVolume reads the volume in a compute task and records isMuted and
 * volumeReady. On a zero reading it posts a second task that dispatches event 1024 to each player
 * still alive in playerRefs. The AudioManager is created lazily by ensureAudioManager, and
 * volumeListener sets isMuted from any volume it is handed.
 */
package media.av.app.player.monitor;

import android.media.AudioManager;

import androidx.annotation.Nullable;

import com.valdanor.pdd_av_foundation.playcontrol.utils.VolumeChangeObserver;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.engine.InnerPlayController;
import app.shell.AppShell;
import app.shell.TaskService;
import app.shell.TaskShell;

import com.valdanor.pinduoduo.sensitive.api.compat.SensitiveApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 音量变化监听器
 */
public class VolumeManager {

    /**
     * 静音状态指示
     */
    public final AtomicBoolean isMuted;
    /**
     * 音量是否准备就绪
     */
    public final AtomicBoolean volumeReady;
    /**
     * Volatile so that the unlocked null check in ensureAudioManager sees a value published under
     * the lock by another thread.
     */
    @Nullable
    public volatile AudioManager audioManager;
    /**
     * 是否已经请求过音量
     */
    public final   AtomicBoolean volumeRequested;
    /**
     * AudioManager 初始化锁
     */
    public final   ReentrantLock                        lock;
    /**
     * 音量监听器
     */
    public final   VolumeChangeObserver                 volumeObserver;
    /**
     * 播放器引用集合:WeakReference 弱引用，随时可能被回收
     */
    public final   List<WeakReference<InnerPlayController>> playerRefs;
    /**
     * 音量变化监听回调
     */
    public final VolumeChangeObserver.VolumeChangeListener volumeListener;
    /**
     * 当前类实例对象
     */
    public static volatile VolumeManager instance;

    /**
     * 构造函数
     */
    public VolumeManager() {
        this.isMuted         = new AtomicBoolean(false);
        this.volumeReady     = new AtomicBoolean(false);
        this.volumeRequested = new AtomicBoolean(false);
        this.lock            = new ReentrantLock();
        this.volumeObserver  = new VolumeChangeObserver(AppShell.getInstance().getContext());
        // Players are held weakly; cleared references are skipped when the mute task walks the
        // list.
        this.playerRefs      = new ArrayList<>();
        this.volumeListener  = new VolumeChangeObserver.VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int volume, boolean fromChange) {
                PlayerLogger.i("VolumeUtils", "", "volumeListener mRequestVolume is " + volumeRequested.get());
                PlayerLogger.i("VolumeUtils", "", "volumeListener set Volume is " + volume);
                PlayerLogger.i("VolumeUtils", "", "volumeListener set fromChange is " + fromChange);
                // Only the volume value decides the state; fromChange and volumeRequested are
                // logged but not used.
                isMuted.set(volume == 0);
            }
        };
    }

    /**
     * 获取单实例
     */
    public static VolumeManager getInstance() {
        // Double-checked locking: the volatile instance lets the fast path skip the monitor once
        // it is set, and the second check stops two racing callers from building two instances.
        if (instance == null) {
            synchronized (VolumeManager.class) {
                if (instance == null) {
                    instance = new VolumeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 更新音量检查
     */
    public final void refreshVolume() {
        TaskShell taskShell = TaskShell.getInstance();
        Runnable volumeTask = new Runnable() {
            @Override
            public void run() {
                // If the system service lookup yields null, the task ends without touching isMuted
                // or volumeReady.
                ensureAudioManager();
                AudioManager audioManager = VolumeManager.this.audioManager;
                if (audioManager == null) {
                    return;
                }
                int curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                PlayerLogger.i("VolumeUtils", "", "curVolume is " + curVolume);

                isMuted.set(curVolume == 0);
                volumeReady.set(true);
                // Only a zero volume notifies players; a non-zero reading just updates the flags,
                // with no event sent.
                if (curVolume == 0) {
                    TaskShell uiShell = TaskShell.getInstance();
                    Runnable muteRunnable = new Runnable() {
                        @Override
                        public void run() {
                            for (WeakReference<InnerPlayController> playerWeakRef : playerRefs) {
                                InnerPlayController player = playerWeakRef.get();
                                if (player != null) {
                                    player.dispatchPlayEvent(1024, null);
                                }
                            }
                        }
                    };
                    uiShell.ensureService();
                    TaskService uiService = uiShell.service;
                    // If no task service is available, the mute notification is dropped and the
                    // missing implementation is reported.
                    if (uiService != null) {
                        uiService.post("VolumeUtils#postMute", muteRunnable);
                    } else {
                        uiShell.reportMissingImpl("uiTask");
                    }
                }
            }
        };
        taskShell.ensureService();
        TaskService service = taskShell.service;
        if (service != null) {
            // Without a task service nothing is read, and the flags keep their previous values.
            service.computeTask("VolumeUtils#getCurrentVolume", volumeTask);
        } else {
            taskShell.reportMissingImpl("computeTask");
        }
    }

    public void ensureAudioManager() {
        // Fast path without the lock; the locked recheck keeps two threads from both fetching the
        // service.
        if (this.audioManager != null) {
            return;
        }
        try {
            this.lock.lock();
            if (this.audioManager == null) {
                this.audioManager = (AudioManager) SensitiveApi.getSystemService(AppShell.getInstance().getContext(), "audio");
            }
        } finally {
            this.lock.unlock();
        }

    }

}
