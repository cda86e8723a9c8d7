/*
 * Periodically checks registered player sessions for abnormal states and sends the findings to a
 * tracker. Sessions are keyed by weak reference in playerTimes: markPlayerActive adds or refreshes
 * them, and removePlayer or collection drops them. Each checkRunnable pass runs under lock and
 * counts playing, long-playing, long-paused, long-stopped and use-after-release sessions. Any
 * count that reaches its limit becomes a report entry, and reportAndClear sends the entries.
 * Sessions that look invisible or blank get a delayed second check, and the pass reschedules
 * itself while sessions remain. The limits are read from a JSON experiment string when the
 * singleton is created.
 */
package app.player.session;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import gl.renderer.egl.SurfaceHost;
import player.capability.ListenerAttachable;
import app.shell.ExpConfigShell;
import app.shell.ListenerService;
import app.shell.ListenerShell;
import app.shell.TrackerShell;
import app.util.StringHelper;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;
import media.player.param.DefaultParamHolder;
import media.player.render.RenderView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MultiPlayingChecker implements ListenerService.ServiceListener {

   /**
    * JSON settings string read from the experiment config when the class is initialized. When it
    * is empty, getInstance skips parsing and the default limits below stay in place.
    */
   public static final String abnormalCheckParams = ExpConfigShell.getInstance().getExpString("player_base.abnormal_check_parameter_setting", "");

   // local params
   public static volatile MultiPlayingChecker instance;

   /**
    * Set to true by removePlayer once the last registered session has been removed.
    */
   public static final AtomicBoolean initialized = new AtomicBoolean(false);

   // config
   public static int checkIntervalMs = 1000 * 30;
   /**
    * Second-check delays and the ages, in milliseconds, after which a playing, paused or stopped
    * session counts as continuous. getInstance may overwrite them from abnormalCheckParams.
    */
   public static int blankScreenCheckDelayMs = 1000 * 5;
   public static int invisibleCheckDelayMs = 1000 * 5;
   public static int maxPlayingTimeMs = 1000 * 30;
   public static int maxPauseTimeMs = 1000 * 30;
   public static int maxStopTimeMs = 1000 * 30;
   /**
    * Thresholds for reportContinuous, where a count equal to the limit is enough. With
    * maxPlayingCount 3, three sessions playing in one pass are reported, but two are not.
    */
   public static int maxPlayingCount = 3;
   public static int maxContinuousPlayingCount = 2;
   public static int maxContinuousPauseCount = 2;
   public static int maxContinuousStopCount = 2;
   public static int maxContinuousInvisibleCount = 1;
   public static int maxContinuousBlankScreenCount = 1;


   // statistics
   public int totalPlayerCount = 0;
   /**
    * Per-pass counters, all zeroed by resetCounters at the start of each pass.
    */
   public int playingCount = 0;
   public int continuousPlayingCount = 0;
   public int invisibleCount = 0;
   public int continuousPausedCount = 0;
   public int continuousStopCount = 0;
   public int continuousBlankScreenCount = 0;
   public int useAfterReleaseCount = 0;

   // context
   public final List<WeakReference<PlayerSession>> playingPlayers = new ArrayList<>();
   /**
    * Per-pass lists cleared by resetCounters. invisiblePlayers and blankScreenPlayers are the
    * exception: they are left in place so the delayed checks can read them.
    */
   public final List<WeakReference<PlayerSession>> continuousPlayingPlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> continuousInvisiblePlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> continuousBlankScreenPlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> continuousPausedPlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> continuousStopPlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> invisiblePlayers = new ArrayList<>();
   public final List<WeakReference<PlayerSession>> blankScreenPlayers = new ArrayList<>();

   // track
   public final HashMap<String, String> stringReport = new HashMap<>();
   /**
    * Maps for the report being built. The last* copies hold what the previous reportAndClear saw,
    * so an unchanged report is not sent twice.
    */
   public final HashMap<String, Float> floatReport = new HashMap<>();
   public final HashMap<String, String> lastStringReport = new HashMap<>();
   public final HashMap<String, Float> lastFloatReport = new HashMap<>();

   // runtime
   public final Map<WeakReference<PlayerSession>, PlayerTimes> playerTimes = new HashMap<>();
   /**
    * Shared by checkRunnable, removePlayer and markPlayerActive around playerTimes and the
    * per-pass state.
    */
   public final ReentrantLock lock = new ReentrantLock();
   /**
    * One check pass. At its end it schedules itself again on the AVSDK pool after checkIntervalMs,
    * as long as playerTimes is not empty.
    */
   public final Runnable checkRunnable = new Runnable() {
      @Override
      public void run() {
         try {
            lock.lock();

            // Counters restart from zero, so the reported numbers describe this pass only.
            resetCounters(MultiPlayingChecker.this);

            // Sessions flagged as used after release in this pass, summarised later into
            // release_biz_info.
            final List<WeakReference<PlayerSession>> tempUsedPlayers = new ArrayList<>();

            // An explicit iterator is used so entries for collected sessions can be removed while
            // looping.
            Iterator<WeakReference<PlayerSession>> iterator = playerTimes.keySet().iterator();

            while (iterator.hasNext()) {
               final WeakReference<PlayerSession> next = iterator.next();

               final PlayerSession player = next.get();
               PlayerTimes playerTime = playerTimes.get(next);
               // A key without a times entry is skipped without being counted.
               if (playerTime == null) {
                  continue;
               }
               if (player != null) {
                  totalPlayerCount++;

                  // Player state groups are fetched by numeric id and cast to DefaultParamHolder,
                  // and each flag is read by key from its param.
                  DefaultParamHolder coreParams = (DefaultParamHolder) player.getPlayerState(102);

                  final boolean isPlaying = coreParams.param.getBoolean("bool_is_playing");
                  if (isPlaying) {
                     // playing normally
                     playingCount++;
                     playingPlayers.add(next);

                     long currentTime = System.currentTimeMillis();
                     // Age rule: a session marked active at t=0 and still playing at t=31000
                     // exceeds the default 30000 ms and counts as continuously playing.
                     if (currentTime - playerTime.playingSince > maxPlayingTimeMs) {
                        PlayerLogger.e("MultiPlayingChecker", "", "playingPlayer@" + player.hashCode());
                        continuousPlayingCount++;
                        continuousPlayingPlayers.add(next);
                     }

                     DefaultParamHolder videoState = (DefaultParamHolder) player.getPlayerState(103);
                     boolean hasPrepared = videoState.param.getBoolean("bool_has_prepared");

                     DefaultParamHolder info = (DefaultParamHolder) player.getPlayerState(114);
                     boolean outRoomNoPermission = info.param.getBoolean("bool_out_room_no_permission");

                     ListenerShell listenerShell = ListenerShell.getInstance();
                     // Visibility and blank-screen candidates are gathered only while the listener
                     // shell is disabled, the session has prepared, and
                     // bool_out_room_no_permission is false.
                     if (!listenerShell.isEnabled() && hasPrepared && !outRoomNoPermission) {
                        // invisible
                        if (isInvisible(next)) {
                           // The contains checks keep each reference at most once, because these
                           // lists are not cleared between passes.
                           if (!invisiblePlayers.contains(next)) {
                              invisiblePlayers.add(next);
                           }
                        }

                        if (isBlankScreen(next)) {
                           if (!blankScreenPlayers.contains(next)) {
                              blankScreenPlayers.add(next);
                           }
                        }
                     }
                  } else {
                     // pause or stop
                     DefaultParamHolder videoState = (DefaultParamHolder) player.getPlayerState(103);
                     // Pause and stop are tested independently, so one session can count in both
                     // categories in the same pass.
                     boolean isPaused = videoState.param.getBoolean("bool_is_pause");
                     if (isPaused) {
                        PlayerLogger.e("MultiPlayingChecker", "", "pausePlayer@" + player.hashCode());
                        long now = System.currentTimeMillis();
                        if (now - playerTime.pausedSince > maxPauseTimeMs) {
                           continuousPausedCount++;
                           continuousPausedPlayers.add(next);
                        }
                     }

                     boolean isStopped = videoState.param.getBoolean("bool_is_stop");
                     if (isStopped) {
                        PlayerLogger.e("MultiPlayingChecker", "", "stopPlayer@" + player.hashCode());
                        long now = System.currentTimeMillis();
                        if (now - playerTime.stoppedSince > maxStopTimeMs) {
                           continuousStopCount++;
                           continuousStopPlayers.add(next);
                        }
                     }
                  }

                  // use after release
                  DefaultParamHolder paramHolder = (DefaultParamHolder) player.getPlayerState(105);
                  final boolean useAfterRelease = paramHolder.param.getBoolean("bool_use_after_release");
                  if (useAfterRelease) {
                     useAfterReleaseCount++;
                     tempUsedPlayers.add(next);
                     PlayerLogger.e("MultiPlayingChecker", "", "useAfterReleasePlayer@" + player.hashCode());
                  }
               } else {
                  // clean up
                  iterator.remove();
               }
            }

            // Each call adds report entries only when its count reaches the limit.
            reportContinuous(playingCount, maxPlayingCount, "playing", playingPlayers);
            reportContinuous(continuousPlayingCount, maxContinuousPlayingCount, "continuous_playing", continuousPlayingPlayers);
            reportContinuous(continuousPausedCount, maxContinuousPauseCount, "continuous_paused", continuousPausedPlayers);
            reportContinuous(continuousStopCount, maxContinuousStopCount, "continuous_stop", continuousStopPlayers);
            // Use after release has no threshold: a single occurrence adds release_count and
            // release_biz_info.
            if (useAfterReleaseCount > 0) {
               String bizInfo = buildBizInfo(tempUsedPlayers);
               floatReport.put("release_count", (float) useAfterReleaseCount);
               stringReport.put("release_biz_info", bizInfo);
            }

            // Entries the delayed checks add later land in the maps sent by the next
            // reportAndClear call.
            reportAndClear();

            // After invisibleCheckDelayMs, the delayed task resets the counters itself and
            // re-examines the stored candidates.
            if (!invisiblePlayers.isEmpty()) {
               ThreadPoolDelegate.Holder.INSTANCE.runAsyncDelayedTask(ThreadBiz.AVSDK, "MultiPlayingChecker#invisibleCheck", new Runnable() {
                  @Override
                  public void run() {
                     resetCounters(MultiPlayingChecker.this);
                     checkContinuousPlayers(MultiPlayingChecker.this, "invisible");
                  }
               }, invisibleCheckDelayMs);
            }

            if (!blankScreenPlayers.isEmpty()) {
               ThreadPoolDelegate.Holder.INSTANCE.runAsyncDelayedTask(ThreadBiz.AVSDK, "MultiPlayingChecker#blankScreenCheck", new Runnable() {
                  @Override
                  public void run() {
                     resetCounters(MultiPlayingChecker.this);
                     checkContinuousPlayers(MultiPlayingChecker.this, "blank_screen");
                  }
               }, blankScreenCheckDelayMs);
            }

            // Scheduling stops once no session is registered, and it resumes only through code
            // that runs checkRunnable again.
            if (!playerTimes.isEmpty()) {
               ThreadPoolDelegate.Holder.INSTANCE.runAsyncDelayedTask(ThreadBiz.AVSDK, "MultiPlayingChecker#checkMultiPlayerIns", checkRunnable, checkIntervalMs);
            }
         } finally {
            // The unlock sits in finally, so an exception from a state lookup does not leave the
            // lock held.
            lock.unlock();
         }
      }
   };

   /**
    * Takes the instance explicitly. It leaves invisiblePlayers, blankScreenPlayers and the report
    * maps untouched.
    */
   public static void resetCounters(MultiPlayingChecker instance) {
      instance.totalPlayerCount = 0;
      instance.playingCount = 0;
      instance.continuousPlayingCount = 0;
      instance.invisibleCount = 0;
      instance.continuousPausedCount = 0;
      instance.continuousStopCount = 0;
      instance.continuousBlankScreenCount = 0;
      instance.useAfterReleaseCount = 0;

      instance.playingPlayers.clear();
      instance.continuousPlayingPlayers.clear();
      instance.continuousInvisiblePlayers.clear();
      instance.continuousPausedPlayers.clear();
      instance.continuousStopPlayers.clear();
      instance.continuousBlankScreenPlayers.clear();
   }

   /**
    * Second-stage check over the candidates checkRunnable collected, chosen by type "invisible" or
    * "blank_screen". Any other type gives an empty list, so only the final blank-screen report
    * call runs.
    */
   public static void checkContinuousPlayers(MultiPlayingChecker instance, String type) {
      List<WeakReference<PlayerSession>> cadidates = new ArrayList<>();
      if (type.equals("invisible")) {
         cadidates = instance.invisiblePlayers;
      } else if (type.equals("blank_screen")) {
         cadidates = instance.blankScreenPlayers;
      }

      Iterator<WeakReference<PlayerSession>> iterator = cadidates.iterator();
      while (iterator.hasNext()) {
         final WeakReference<PlayerSession> next = iterator.next();
         final PlayerSession player = next.get();
         PlayerTimes playerTime = instance.playerTimes.get(next);
         if (player != null && playerTime != null) {
            DefaultParamHolder coreParams = (DefaultParamHolder) player.getPlayerState(102);
            boolean isPlaying = coreParams.param.getBoolean("bool_is_playing");
            DefaultParamHolder params = (DefaultParamHolder) player.getPlayerState(103);
            boolean isPrepared = params.param.getBoolean("bool_has_prepared");
            // Sessions that have stopped playing or are not prepared are skipped without being
            // counted.
            if (!isPlaying || !isPrepared) {
               // ignore
               continue;
            }

            // A session whose playingSince is not after stoppedSince is skipped. After
            // markPlayerActive sets both to 5000, for example, 5000 <= 5000 holds and the session
            // is passed over.
            if (playerTime.stoppedSince != 0 && playerTime.playingSince <= playerTime.stoppedSince) {
               // ignore
               continue;
            }

            if (type.equals("invisible")) {
               if (instance.isInvisible(next)) {
                  DefaultParamHolder paramHolder = (DefaultParamHolder) player.getPlayerState(117);
                  Object object = paramHolder.param.getObject("obj_invisible_check");
                  // A session that exposes a ListenerAttachable under obj_invisible_check gets a
                  // callback instead of being counted. Any other session is counted and
                  // immediately reported against maxContinuousInvisibleCount.
                  if (object instanceof ListenerAttachable) {
                     ListenerAttachable attachable = (ListenerAttachable) object;
                     if (attachable != null) {
                        attachable.attachListener(new InvisibleCheckCallback(instance, next));
                     }
                  } else {
                     instance.continuousInvisiblePlayers.add(next);
                     instance.invisibleCount++;
                     instance.reportContinuous(
                             instance.invisibleCount,
                             maxContinuousInvisibleCount,
                             "continuous_invisible",
                             instance.continuousInvisiblePlayers);
                  }
               }
            } else if (type.equals("blank_screen")) {
               // Blank screens are only counted inside the loop, and the report is made once after
               // it.
               boolean isBlankScreen = instance.isBlankScreen(next);
               if (isBlankScreen) {
                  instance.continuousBlankScreenPlayers.add(next);
                  instance.continuousBlankScreenCount++;
               }
            }
         }
      }

      // This runs for both types. For "invisible" the blank-screen count is still zero after
      // resetCounters, so it writes nothing unless maxContinuousBlankScreenCount is zero or
      // negative.
      instance.reportContinuous(instance.continuousBlankScreenCount,
              maxContinuousBlankScreenCount,
              "continuous_blank_screen",
              instance.continuousBlankScreenPlayers);
   }

   /**
    * Double-checked lazy singleton on the volatile field. On creation it registers the checker
    * with ListenerShell and overwrites each static limit whose key is present in
    * abnormalCheckParams; missing keys keep their defaults.
    */
   public static MultiPlayingChecker getInstance() {
      if (instance == null) {
         synchronized (MultiPlayingChecker.class) {
            if (instance == null) {
               instance = new MultiPlayingChecker();
               ListenerShell.getInstance().addListener(instance);

               if (!TextUtils.isEmpty(abnormalCheckParams)) {
                  try {
                     // A malformed string makes this constructor throw before any limit is
                     // assigned. The exception is caught below, so every default stays.
                     JSONObject jsonObject = new JSONObject(abnormalCheckParams);
                     jsonObject.optInt("check_in_background_time", 1000 * 60 * 5);
                     checkIntervalMs = jsonObject.optInt("player_abnormal_check_interval", 1000 * 30);
                     blankScreenCheckDelayMs = jsonObject.optInt("blank_screen_check_delay", 1000 * 5);
                     invisibleCheckDelayMs = jsonObject.optInt("invisible_check_delay", 1000 * 5);
                     maxPlayingTimeMs = jsonObject.optInt("max_playing_time", 1000 * 30);
                     maxPauseTimeMs = jsonObject.optInt("max_pause_time", 1000 * 30);
                     maxStopTimeMs = jsonObject.optInt("max_stop_check_times", 1000 * 30);
                     maxContinuousPlayingCount = jsonObject.optInt("max_continuous_playing_count", 2);
                     maxContinuousPauseCount = jsonObject.optInt("max_continuous_pause_count", 2);
                     maxContinuousStopCount = jsonObject.optInt("max_continuous_stop_count", 2);
                     maxContinuousInvisibleCount = jsonObject.optInt("max_continuous_invisible_count", 1);
                     maxContinuousBlankScreenCount = jsonObject.optInt("max_continuous_blank_screen_count", 1);
                     maxPlayingCount = jsonObject.optInt("max_playing_count", 3);
                  } catch (Exception e) {
                     e.printStackTrace();
                  }
               }
            }
         }
      }

      return instance;
   }

   /**
    * Counts live sessions per key, where the key is built by StringHelper.concatThree from bizId,
    * "." and subBizId, plus "." and liveScene when the scene is non-zero. The result is each
    * key=count| in HashMap order, so three sessions sharing a key give key=3|. Collected sessions
    * and those with an empty or null biz or sub-biz id are left out.
    */
   @NonNull
   public final String buildBizInfo(@NonNull List<WeakReference<PlayerSession>> invisible) {
      StringBuilder builder = new StringBuilder();
      HashMap<String, Integer> bizInfo = new HashMap<>();
      for (WeakReference<PlayerSession> ref : invisible) {
         PlayerSession player = ref.get();
         if (player != null) {
            DefaultParamHolder paramHolder = (DefaultParamHolder) player.getPlayerState(101);
            String bizId = paramHolder.param.getString("str_biz_id");
            String subBizId = paramHolder.param.getString("str_sub_biz_id");
            DefaultParamHolder liveParams = (DefaultParamHolder) player.getPlayerState(115);
            int liveScene = liveParams.param.getInt32("int32_real_live_scene");
            if (!TextUtils.isEmpty(bizId) && !TextUtils.isEmpty(subBizId)) {
               String key = StringHelper.concatThree(bizId, ".", subBizId);
               if (liveScene != 0) {
                  key = key + "." + liveScene;
               }
               // The null check on num guards the unboxing before the increment.
               if (bizInfo.containsKey(key)) {
                  Integer num = bizInfo.get(key);
                  if (num != null) {
                     bizInfo.put(key, ++num);
                  }
               } else {
                  bizInfo.put(key, 1);
               }
            }
         }
      }

      Iterator<Map.Entry<String, Integer>> iterator = bizInfo.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry<String, Integer> next = iterator.next();
         String phase = next.getKey();
         builder.append(phase);
         builder.append('=');
         builder.append(next.getValue());
         builder.append('|');
      }

      return builder.toString();
   }

   /**
    * A live session counts as blank while bool_has_video_displayed in state group 104 is false. A
    * collected session is never blank.
    */
   public final boolean isBlankScreen(WeakReference<PlayerSession> next) {
      PlayerSession player = next.get();
      if (player == null) {
         return false;
      }
      DefaultParamHolder paramHolder = (DefaultParamHolder) player.getPlayerState(104);
      boolean isRenderedStart = paramHolder.param.getBoolean("bool_has_video_displayed");
      if (!isRenderedStart) {
         PlayerLogger.e("MultiPlayingChecker", "", "blankScreenPlayer@" + player.hashCode());

         return true;
      }
      return false;
   }

   /**
    * A collected session is never invisible. Otherwise the result depends on the session's times
    * entry and on both render views.
    */
   public final boolean isInvisible(WeakReference<PlayerSession> next) {
      PlayerSession player = next.get();
      if (player == null) {
         return false;
      }
      PlayerTimes playerTime = playerTimes.get(next);
      // Sessions that have a times entry are inspected only while checkPending is true, and
      // markPlayerActive sets it to false.
      if (playerTime != null && !playerTime.checkPending) {
         return false;
      }
      // s counts how many of the two render paths lack a shown view. Both must fail, so one shown
      // view, old or new, makes the session visible.
      int s = 0;
      RenderView renderView = player.renderView;
      SurfaceHost surfaceHost = player.renderViewV2;
      // View.isShown is false unless the view and all of its ancestors are VISIBLE and the view is
      // attached to a window.
      s += renderView == null || renderView.getView() == null || !renderView.getView().isShown() ? 1 : 0;
      s += surfaceHost == null || surfaceHost.getView() == null || !surfaceHost.getView().isShown() ? 1 : 0;

      if (s == 2) {
         PlayerLogger.e("MultiPlayingChecker", "", "invisiblePlayer@" + player.hashCode());

         return true;
      } else {
         return false;
      }
   }

   /**
    * Writes abnormalCount and the buildBizInfo summary under keys that StringHelper.concatTwo
    * builds from type with "_count" and "_biz_info". With limit 2, a count of 2 is written and a
    * count of 1 is not.
    */
   public final void reportContinuous(
          int abnormalCount,
          int maxThresold,
          String type,
          @NonNull List<WeakReference<PlayerSession>> invisible
   ) {
      if (abnormalCount >= maxThresold) {
         String bizInfo = buildBizInfo(invisible);
         String countKey = StringHelper.concatTwo(type, "_count");
         String bizInfoKey = StringHelper.concatTwo(type, "_biz_info");
         floatReport.put(countKey, (float) abnormalCount);
         stringReport.put(bizInfoKey, bizInfo);
      }
   }

   /**
    * Sends the report maps to the tracker when there are findings that differ from the previous
    * pass. It then saves them as the previous pass and empties them.
    */
   public final void reportAndClear() {
      // This is read before total_player_count is added. A pass whose only entry would be the
      // player total therefore counts as empty and is not sent.
      boolean wasEmpty = floatReport.isEmpty() && stringReport.isEmpty();
      if (totalPlayerCount > 0) {
         floatReport.put("total_player_count", (float) totalPlayerCount);
      }

      // Comparing with the previous maps suppresses repeats: identical counts and biz strings on
      // consecutive passes are tracked only once.
      boolean changed = !floatReport.equals(lastFloatReport) || !stringReport.equals(lastStringReport);
      if (!wasEmpty && changed) {
         PlayerLogger.i("MultiPlayingChecker", "", "float report map is "
                 + floatReport);
         PlayerLogger.i("MultiPlayingChecker", "", "string report map is "
                 + stringReport);

         TrackerShell.getInstance().trackEvent(90813L, stringReport, floatReport);
      }

      // The baseline is replaced even when nothing was sent, so the next comparison is against
      // this pass.
      lastStringReport.clear();
      lastStringReport.putAll(stringReport);

      lastFloatReport.clear();
      lastFloatReport.putAll(floatReport);

      stringReport.clear();
      floatReport.clear();
   }

   public void removePlayer(WeakReference<PlayerSession> player) {
      try {
         lock.lock();
         // WeakReference does not override equals or hashCode, so only the very reference object
         // that markPlayerActive stored finds the entry. A new WeakReference to the same session
         // misses.
         PlayerTimes playerTime = playerTimes.get(player);
         if (playerTime != null) {
            playerTimes.remove(player);
         }
         if (playerTimes.isEmpty()) {
            reportAndClear();
            ThreadPoolDelegate.Holder.INSTANCE.scheduler.removeCallbacks(checkRunnable);
            initialized.set(true);
         }
      } finally {
         lock.unlock();
      }

   }

   /**
    * Registers a session or refreshes it, setting stoppedSince, playingSince and pausedSince to now
    * and clearing checkPending.
    */
   public void markPlayerActive(@NonNull WeakReference<PlayerSession> player) {
      lock.lock();
      // Keyed by reference identity, as in removePlayer.
      PlayerTimes playerTime = playerTimes.get(player);
      long now = System.currentTimeMillis();
      // All three timestamps start equal to now, so no age limit is reached until its configured
      // time has passed.
      if (playerTime == null) {
         playerTime = new PlayerTimes();
         playerTime.stoppedSince = now;
         playerTime.playingSince = now;
         playerTime.pausedSince = now;
         playerTime.checkPending = false;

         playerTimes.put(player, playerTime);
      } else {
         playerTime.stoppedSince = now;
         playerTime.playingSince = now;
         playerTime.pausedSince = now;
         playerTime.checkPending = false;
      }
      lock.unlock();

   }

   /**
    * Wall-clock timestamps from System.currentTimeMillis that checkRunnable compares against the
    * age limits, plus the checkPending flag read by isInvisible.
    */
   public static class PlayerTimes {
      public long stoppedSince;
      public long playingSince;
      public long pausedSince;
      public boolean checkPending;
   }
}
