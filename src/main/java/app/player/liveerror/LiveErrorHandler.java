/*
 * Drives automatic retries of a failed live stream on the main thread. The constructor reads the
 * give-up deadline and per-attempt gaps from an experiment value, falling back to a bundled asset
 * and then to class defaults. onResult opens an error episode and, when a network is available,
 * schedules a retry message after the current gap and, once per episode, a give-up message after
 * the deadline. The handler turns these into a RetryTask or a 1019 play event. onEvent closes the
 * episode on playback events and sets the net-error flag RetryTask checks.
 */
package app.player.liveerror;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.media.tronplayer.AVError;
import com.valdanor.pdd_av_foundation.playcontrol.error.LiveErrorHandleConfig;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.player.control.RefreshOn403Stopwatch;
import app.player.control.Stopwatch;
import app.player.engine.InnerPlayController;
import app.player.engine.callback.JsonResultCallback;
import app.player.listener.PlayerEventListener;
import app.player.listener.ReceiverListener;
import app.shell.AppService;
import app.shell.AppShell;
import app.shell.ExpConfigShell;
import app.shell.JsonUtilsShell;
import app.shell.MessageCenterShell;
import app.shell.NetworkShell;
import app.util.StringHelper;
import gallery.playcontrol.CallbackWrapper;
import player.capability.BaseCapability;
import player.event.InfoListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class LiveErrorHandler extends BaseCapability implements Stopwatch {

   /**
    * The identity hash, passed to every log call so that lines from different handlers can be told
    * apart.
    */
   public String instanceTag = "" + hashCode();
   private final static String TAG = "LiveErrorHandler";
   @Nullable
   public WeakReference<InnerPlayController> playerRef;
   @Nullable
   public Runnable onRetry;

   public LiveErrorHandler(InnerPlayController player, @Nullable Runnable onRetry) {
      this.playerRef = new WeakReference<>(player);
      this.onRetry = onRetry;
      //读取和设置直播保危次数，保危时间间隔
      AppShell appShell = AppShell.getInstance();
      Context context = AppShell.getInstance().getContext();
      appShell.ensureService();
      AppService appService = appShell.service;
      String defaultConfig;
      // Without a service, the fallback config is null and the missing implementation is reported.
      if (appService != null) {
         defaultConfig = appService.readAssetString(context, "raw/live_retry_config.json");
      } else {
         appShell.reportMissingImpl();
         defaultConfig = null;
      }
      // A non-empty experiment value wins. An empty one falls back to the asset text read above.
      String configValue = ExpConfigShell.getInstance().getExpString("live.live_retry_config", defaultConfig);
      if (TextUtils.isEmpty(configValue)) {
         configValue = defaultConfig;
      }
      LiveErrorHandleConfig parsedConfig = null;
      // The config must be a JSON object whose "live_retry_config" string is parsed again into
      // LiveErrorHandleConfig. Any exception on the way is logged and leaves parsedConfig null.
      try {
         JSONObject jsonObject = new JSONObject(configValue);
         String liveRetryConfig = jsonObject.optString("live_retry_config");
         parsedConfig = JsonUtilsShell.JsonUtilsHolder.instance.parseObject(liveRetryConfig, LiveErrorHandleConfig.class);
      } catch (Exception e) {
         PlayerLogger.e(TAG, instanceTag, Log.getStackTraceString(e));
         e.printStackTrace();
      }
      // The fields are read from the parsed result above, or from a freshly built config holding
      // the class defaults when parsing failed.
      LiveErrorHandleConfig liveErrorHandleConfig = parsedConfig != null ? parsedConfig : new LiveErrorHandleConfig();

      // Java runs field initializers (90000 ms and an empty list) before this constructor body, so
      // these assignments replace those values.
      maxEndTimeMs = liveErrorHandleConfig.getMaxEndTime();
      retryTimeGaps = liveErrorHandleConfig.getRetryTimeGap();
      PlayerLogger.i(TAG, instanceTag, StringHelper.builderFrom("live end time: ")
          .append(maxEndTimeMs)
          .append(" retry times: ")
          .append(retryTimeGaps)
          .toString());
   }

   /**
    * Set by every onResult and cleared by a playing event. While it is false, the handler ignores
    * both retry and give-up messages.
    */
   public boolean errorPending = false;

   /*base property*/
   public long maxEndTimeMs = 90000L;
   /**
    * The wait before each retry, indexed by currentRetryCount; once the index passes the end, the
    * last entry repeats.
    */
   public List<Long> retryTimeGaps = new ArrayList<Long>();
   /**
    * reset() clears totalRetryCount, but resetRetryState leaves it alone; currentRetryCount is
    * cleared by both.
    */
   public int totalRetryCount = 0;
   public int currentRetryCount = 0;

   /**
    * Set by -99004 or -99015 and cleared by -99007, -99009 or -99005. While it is false, RetryTask
    * gives up before restarting anything.
    */
   public boolean netErrorPending = false;

   /**
    * Removes every queued message, including the give-up timer, so the next error starts a fresh
    * deadline and gap sequence.
    */
   public final void resetRetryState() {
      PlayerLogger.i(TAG, instanceTag, "backToRetryInit ");
      mainHandler.handler.removeCallbacksAndMessages(null);
      currentRetryCount = 0;
      reconnectPending = false;
      pauseStartMs = 0;
   }

   @Override
   public void onEvent(int eventCode, Bundle bundle) {
      // A playing event during an episode ends it and cancels queued retries.
      if (errorPending) {
         boolean isPlaying = eventCode == -99018 || eventCode == -99015 || eventCode == -99010;
         if (isPlaying) {
            PlayerLogger.i(TAG, instanceTag, "onPlay succ, eventCode: " + eventCode);
            errorPending = false;
            resetRetryState();
         }
      }
      // -99015 appears in both checks. With an error pending, it first clears errorPending and
      // resets, and then sets netErrorPending here.
      if (eventCode == -99004 || eventCode == -99015) {
         netErrorPending = true;
      } else if (eventCode == -99007 ||
          eventCode == -99009 ||
          eventCode == -99005) {
         netErrorPending = false;
         reconnectPending = false;
      }
   }

   public boolean reconnectPending = false;

   /**
    * Bound to the main looper, so retries and give-up both run on the main thread. Both messages
    * are ignored once errorPending is false.
    */
   public ThreadHandler mainHandler = ThreadPoolDelegate.Pusher.INSTANCE.createHandler(ThreadBiz.AVSDK, Looper.getMainLooper(), new ThreadHandler.MessageCallback() {
      @Override
      public void handleMessage(@NonNull Message msg) {
         if (errorPending) {
            switch (msg.what) {
               // retry the live stream
               case -99903:
                  runOrDefer(new RetryTask(LiveErrorHandler.this));
                  break;

               // retrying gave up: report the failure and drop pending messages
               case -99902:
                  // The deadline has passed while the error is still pending, so the controller is
                  // told through play event 1019.
                  WeakReference<InnerPlayController> playerRef = LiveErrorHandler.this.playerRef;
                  InnerPlayController ic = playerRef != null ? playerRef.get() : null;
                  if (ic instanceof InnerPlayController) {
                     ic.dispatchPlayEvent(1019, null);
                  }
                  // Also drops any retry still queued, so no restart follows the give-up.
                  mainHandler.handler.removeCallbacksAndMessages(null);
                  break;
            }
         }
      }
   });

   @Override
   public void onResult(final int eventCode, final Bundle bundle) {
      // Set before the check, so an error that is not handled still marks the episode as pending.
      errorPending = true;
      if (!shouldHandleError(eventCode, bundle)) {
         return;
      }
      runOrDefer(new Runnable() {
         @Override
         public void run() {
            PlayerLogger.i(TAG, instanceTag, "handleErrorEvent: " + eventCode + " " + bundle);
            NetworkShell networkShell = NetworkShell.getInstance();
            AppShell.getInstance().getContext();
            if (networkShell.isNetworkAvailable()) {
               // Retries wait the configured gaps (the last one repeats) until max_end_time after
               // the first error, when retrying gives up.
               if (!mainHandler.handler.hasMessages(-99902)) {
                  mainHandler.handler.sendEmptyMessageDelayed(-99902, maxEndTimeMs);
               }
               // Example: with gaps [1000, 3000], retry counts 0, 1 and 5 wait 1000, 3000 and 3000
               // ms. An empty list retries immediately.
               long gap = retryTimeGaps.isEmpty() ? 0L : retryTimeGaps.get(Math.min(currentRetryCount, retryTimeGaps.size() - 1));
               mainHandler.handler.sendEmptyMessageDelayed(-99903, gap);
               return;
            }
            networkShell.isNetworkConnected();
            PlayerLogger.i(TAG, instanceTag, "onErrorEvent no net");
            // Without a network this path resets and reports -88011 to listeners.
            resetRetryState();
            dispatchToListeners(-88011, bundle);
         }
      });
   }

   /**
    * Unbinding cancels queued retry and give-up messages.
    */
   @Override
   public void onStop() {
      PlayerLogger.i(TAG, instanceTag, "onReceiverUnBind errorHandler");
      resetRetryState();
      MessageCenterShell.getInstance().reportMissingImpl();
   }

   public long pauseStartMs;
   public long playDuration;

   /**
    * Adds the segment that started at pauseStartMs, which RetryTask stamps after a restart.
    * Example: stamped at 10000 and paused at 13500 adds 3500. A value of 0 means there is no open
    * segment, so a repeated pause adds nothing.
    */
   @Override
   public void pause() {
      if (pauseStartMs != 0) {
         playDuration += (SystemClock.elapsedRealtime() - pauseStartMs);
         pauseStartMs = 0;
      }
   }

   /**
    * Unlike resetRetryState, this clears the lifetime retry count and the accumulated duration,
    * and leaves queued messages in place.
    */
   @Override
   public void reset() {
      currentRetryCount = 0;
      totalRetryCount = 0;
      pauseStartMs = 0;
      playDuration = 0;
   }

   @Override
   public void onReady() {
      PlayerLogger.i(TAG, instanceTag, "onReceiverBind errorHandler");
      String[] panes = new String[]{"network_status_change", "app_go_to_back", "app_go_to_front"};
      Arrays.asList(panes);
      MessageCenterShell.getInstance().reportMissingImpl();
   }

   @Override
   public long getElapsedTime() {
      return playDuration;
   }

   @Override
   public int getRetryCount() {
      return totalRetryCount;
   }

   /**
    * Runs the job only while the controller is alive. If the controller has a result callback at
    * key 3, that callback is called with an empty payload and the job itself is not run here.
    */
   public final void runOrDefer(@NonNull Runnable jobToGeneral) {
      WeakReference<InnerPlayController> playerRef = LiveErrorHandler.this.playerRef;
      InnerPlayController ic = playerRef != null ? playerRef.get() : null;
      if (ic instanceof InnerPlayController) {
         JsonResultCallback orDefer = ic.jsonCallbacks.get(3);
         if (orDefer != null) {
            orDefer.onResult(null, new JsonResultCallback.ResultPayload() {
            });
         } else {
            jobToGeneral.run();
         }
      }
   }

   /**
    * The controller's fast-open error path: the error starts a retry episode here, and it is
    * taken over (not passed on to the business) unless the controller may not refresh its url.
    */
   public final boolean handleError(int eventCode, @Nullable Bundle bundle) {
      // onResult applies the same check, so the returned value matches the one that gated the
      // retry scheduling.
      onResult(eventCode, bundle);
      return shouldHandleError(eventCode, bundle);
   }

   /**
    * Returns false only for -88009 with extra_code 404 or 403 while the live controller's
    * refreshOn403 is off. A code of 0, a null bundle or a collected controller all return true. A
    * missing extra_code reads as 0.
    */
   public boolean shouldHandleError(int eventCode, @Nullable Bundle bundle) {
      if (eventCode != 0 && bundle != null) {
         int value = bundle.getInt("extra_code");
         boolean noRetry = false;
         if (eventCode == -88009 && (AVError.AVERROR_HTTP_NOT_FOUND == value || AVError.AVERROR_HTTP_FORBIDDEN == value)) {
            WeakReference<InnerPlayController> playerRef = this.playerRef;
            InnerPlayController ic = playerRef != null ? playerRef.get() : null;
            if (ic != null) {
               // The controller's refreshOn403Timer must be a RefreshOn403Stopwatch for this cast
               // to succeed.
               if (!((RefreshOn403Stopwatch) ic.refreshOn403Timer).refreshOn403) {
                  StringHelper.logPlayerInfo("no refresh when", value, "LiveErrorHandler", this.instanceTag);
                  noRetry = true;
               } else {
                  StringHelper.logPlayerInfo("refresh url when", value, "LiveErrorHandler", this.instanceTag);
               }
            }
         }
         if (noRetry) {
            return false;
         }
      }
      return true;
   }

   /**
    * The controller's info handler is notified first, then onNotify is called on each registered
    * play listener in list order. Nothing happens once the controller has been collected.
    */
   public final void dispatchToListeners(int eventCode, @Nullable Bundle bundle) {
      WeakReference<InnerPlayController> playerRef = LiveErrorHandler.this.playerRef;
      InnerPlayController ic = playerRef != null ? playerRef.get() : null;
      if (ic instanceof InnerPlayController) {
         ReceiverListener receiverListener = ic.playerListener;
         if (receiverListener != null) {
            // The player listener must be a CallbackWrapper, otherwise this cast throws.
            InfoListener handler = ((CallbackWrapper)receiverListener).handler;
            if (handler != null) {
               handler.onInfo(eventCode, bundle);
            }
         }
         for (PlayerEventListener listener : ic.playListeners) {
            listener.onNotify(eventCode, bundle);
         }
      }
   }
}
