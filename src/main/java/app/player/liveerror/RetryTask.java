/*
 * Performs one retry attempt when the handler's retry message fires. It checks the owner's
 * net-error flag, reads the controller's current play model and asks PlayDataHandler to pick a
 * stream. Only when a stream is selected does it restart and start the controller with that model,
 * flag the parameters as a retry play, update the owner's counters and timing stamp, and run the
 * owner's callback. Any Throwable is logged and stops the attempt.
 */
package app.player.liveerror;

import android.os.SystemClock;
import android.util.Log;

import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;
import com.valdanor.pdd_av_foundation.playcontrol.manager.PreloaderApi;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.player.control.DefaultPreloadStrategy;
import app.player.control.PreloadManager;
import app.player.control.PreloadStrategy;
import app.player.engine.InnerPlayController;
import app.player.playinfo.PlayDataHandler;
import app.player.playinfo.PlayRequest;
import app.player.playinfo.PlayRequestBase;
import app.util.StringHelper;
import media.player.param.DefaultParamHolder;

import java.lang.ref.WeakReference;

public class RetryTask implements Runnable {
   public final LiveErrorHandler owner;

   public RetryTask(LiveErrorHandler owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      LiveErrorHandler owner = this.owner;
      // With no net error recorded, the attempt ends without touching the counters.
      if (!owner.netErrorPending) {
         PlayerLogger.i("LiveErrorHandler", "", "not playing");
         return;
      }

      try {
         WeakReference<InnerPlayController> playerRef = this.owner.playerRef;
         InnerPlayController ic = playerRef != null ? playerRef.get() : null;

         if (ic != null) {
            // The controller's property holder must be a DefaultParamHolder. Any model other than
            // a PlayRequest, including null, ends the attempt without counting it.
            Object obj = ((DefaultParamHolder) ic.getProperty(1017)).param.getObject("obj_get_play_model");
            if (!(obj instanceof PlayRequest)) {
               return;
            }

            // lazily create the shared preload manager
            if (PreloadManager.instance == null) {
               // The second null check inside the lock keeps two racing threads from each creating
               // a manager.
               synchronized (PreloadManager.class) {
                  if (PreloadManager.instance == null) {
                     PreloadManager.instance = new PreloadManager();
                  }
               }
            }
            PreloadStrategy strategy = PreloadManager.instance.strategy;
            DefaultPreloadStrategy defaultPreloadStrategy = (DefaultPreloadStrategy)strategy;
            PlayRequest playRequest = (PlayRequest)obj;
            PlayDataHandler dataHandler = new PlayDataHandler(playRequest);
            // When pickUrl returns false, no stream is taken even if one was set.
            boolean hasBody = dataHandler.pickUrl(true, PreloaderApi.isNativeSelectPolicy());
            BitStream bitStream = hasBody ? dataHandler.selectedStream : null;

            // Without a stream nothing restarts and the counters stay as they are. Only a later
            // error schedules another attempt.
            if (bitStream != null) {
               PlayerLogger.i("LiveErrorHandler", owner.instanceTag, "retryLive");
               ic.restartWithModel((PlayRequest) obj);
               ic.start();
               DefaultParamHolder paramHolder = new PlayRequestBase();
               paramHolder.param.setBoolean("bool_retry_play", true);
               // The retry flag travels through a fresh PlayRequestBase holder, which is also a
               // DefaultParamHolder.
               ic.invokeParams(1052, paramHolder);
               // currentRetryCount picks the owner's next gap: after the first success, the next
               // wait uses index 1.
               ++owner.currentRetryCount;
               ++owner.totalRetryCount;
               // Opens the timing segment that the owner's pause() later adds to playDuration.
               owner.pauseStartMs = SystemClock.elapsedRealtime();
               if (owner.onRetry != null) {
                  owner.onRetry.run();
               }
            }
         }

      } catch (Throwable e) {
         // Catching Throwable keeps a failing restart from escaping onto the main-thread handler.
         PlayerLogger.e("LiveErrorHandler", owner.instanceTag, StringHelper.builderFrom("retry error ").append(Log.getStackTraceString(e)).toString());
      }
   }
}
