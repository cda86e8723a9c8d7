package app.shell;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * Contract for the host services AppShell forwards to. The implementation needs a public
 * no-argument constructor, because it is created with Class.newInstance.
 */
public interface AppService {
   void recordEvent(String key, String category, String value);
   Context getContext();
   boolean isAvailable();
   void setUserProperty(String key, String value);
   long getLong(int seed);
   int getPid();
   @Nullable
   String getStringValue(String key, String defaultValue);
   /**
    * AppShell.logEvent discards this return value.
    */
   ServiceRecord logEvent(String reportCode, boolean useDefaultInfo, boolean isImmediateReport, long code,
                          int reportTime, final boolean useXpcEvent);
   String getPath(Context context, String userId);
   List<String> listValues(String orderId, String instructions, boolean isTest);
   String getChannel();
   @Nullable
   String getStringOrNull(@Nullable String rawString);
   void putValue(String id, String text, boolean isTest);
   Debug.MemoryInfo getMemoryInfo();
   String getVersion();
   boolean getBoolean(String key, boolean defaultValue);
   void removeKey(String key);
   void init();
   boolean isEnabled();
   boolean isOnline();
   boolean isDebug();
   String getDeviceValue(String osVersion);
   boolean hasFeature(int levelValue);
   String formatValue(String osVersion, String paddedAxis, String listMode);
   boolean setFlag(String key, String value,boolean flag);
   void clearCache();
   boolean getBoolean(String module, String key, boolean defaultValue);
   String getString(String module, String key, String defaultValue);
   void putBoolean(String module, String key, boolean value);
   void putString(String module, String key, String value);
   // player engine: the PCM capability check switch, the app's foreground state, the native RTC
   // controller of an API level, and a text asset of the app
   boolean isPcmCheckEnabled();
   boolean isAppInBackground();
   long getRtcControllerHandle(int apiLevel);
   @Nullable
   String readAssetString(Context context, String path);

   /**
    * Shows text in a short toast on the main thread (the native player asks for it from its own threads).
    */
   default void showDebugToast(String text) {
      new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show());
   }

   /**
    * Empty marker types; they carry no data.
    */
   class ServiceRecord {
   }

   class ServiceCallback {

   }
}
