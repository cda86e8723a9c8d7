/*
 * Lazily built singleton that forwards app-level queries and event reports to the AppService
 * implementation named by ImplRegistry.appServiceClass, and also holds an optional RtcService.
 * Every forwarding method calls ensureService first. When no implementation can be built, it
 * reports the gap and returns a fallback: null for strings and the context, 0 for the pid, and
 * nothing for void calls.
 */
package app.shell;

import android.content.Context;

import androidx.annotation.Nullable;

import app.media.player.shell.RtcService;
import app.obtedor.util.PapmUtils;

public class AppShell {

   @Nullable public AppService service;
   @Nullable public RtcService rtcService;
   public static volatile AppShell instance;

   /**
    * 访问此类的方法即保证此类单例
    *
    * @return 此类的唯一实例
    */
   public static AppShell getInstance() {
      // Double-checked locking: the volatile field lets the unlocked read see a fully built
      // instance, and the check inside the lock stops two racing threads from each building one.
      if (instance == null)
         synchronized (AppShell.class) {
            if (instance == null) {
               instance = new AppShell();
            }
         }
      return instance;
   }

   public final void ensureService() {
      if (service == null) {
         Class<? extends AppService> cl = ImplRegistry.appServiceClass;
         AppService ins = null;
         if (cl != null) {
            try {
               ins = cl.newInstance();
            } catch (Exception e) {
               LoggerShell.getInstance().logError("App.Logger", "", e);
            }
         }
         // Stores null on failure, so the next call tries the build again.
         service = ins;
      }
   }

   /**
    * Like ensureService, for the real-time-call engine's service named in ImplRegistry.
    */
   public final void ensureRtcService() {
      // With no class registered, rtcService stays null and nothing is reported or logged.
      if (rtcService == null && ImplRegistry.rtcServiceClass != null) {
         try {
            rtcService = ImplRegistry.rtcServiceClass.newInstance();
         } catch (Exception e) {
            LoggerShell.getInstance().logError("App.Logger", "", e);
         }
      }
   }

   public Context getContext() {
      ensureService();
      if (service != null) {
         return this.service.getContext();
      }
      // Callers receive null here and must check it before use.
      reportMissingImpl();
      return null;
   }

   /**
    * 上报事件
    */
   public void logEvent(String reportCode, boolean useDefaultInfo, boolean isImmediateReport, long code,
                        int reportTime, final boolean useXpcEvent) {
      ensureService();
      if (service != null) {
         service.logEvent(reportCode, useDefaultInfo, isImmediateReport, code, reportTime, useXpcEvent);
         return;
      }
      // The event is dropped once the gap has been reported.
      reportMissingImpl();

   }

   public final void reportMissingImpl() {
      PapmUtils.reportTrackError("error_interface_no_impl");
      LoggerShell.getInstance().logInfo("AVCommonShell", "no impl");
   }

   @Nullable
   public String getStringValue(String key, String defaultValue) {
      ensureService();
      if (service != null) {
         return service.getStringValue(key, defaultValue);
      } else {
         reportMissingImpl();
         return null;
      }
   }

   public int getPid() {
      ensureService();
      if (service != null) {
         return service.getPid();
      } else {
         reportMissingImpl();
         return 0;
      }
   }

   public void setUserProperty(String key, String val) {
      ensureService();
      if (service != null) {
         service.setUserProperty(key, val);
      } else {
         reportMissingImpl();
      }
   }
}
