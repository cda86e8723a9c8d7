/*
 * Implements the host AppService from app-wide singletons. The context comes from CommandCommands,
 * the channel from the app's version name, and background state from the lifecycle manager.
 * Per-module settings go to KvStore under "module.key" keys. Several calls go to AppServiceKt
 * helpers with this instance as the receiver, while most other methods return fixed values (false,
 * 0 or null) or do nothing. readAssetString reads an asset file itself and buffers it fully before
 * decoding.
 */
package app.bridge;

import android.content.Context;
import android.os.Debug;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.appcore.app.AppInfo;

import app.common.KvStore;
import com.valdanor.tormero.common.lifecycle.AppLifecycleManager;
import app.shell.AppService;
import app.shell.AppServiceKt;

import java.util.List;

/**
 * 核心宿主实现
 * <p>
 * AppService 接口的实现类，提供应用上下文与版本名，
 * 部分方法委托给 AppServiceKt，其余方法返回默认值。
 */
public class CoreHostImpl implements AppService {


    @Override
    public Context getContext() {
        return CommandCommands.appContext;
    }

    @Override
    public boolean isEnabled() {
             return AppServiceKt.isReady(this);
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void init() {
            // The init hook only calls AppServiceKt.releaseResources for this instance.
            AppServiceKt.releaseResources(this);
    }

    @Override
    public void removeKey(String key) {
            // Nothing is removed here; the key is handed to AppServiceKt.notifyEvent.
            AppServiceKt.notifyEvent(this, key);
    }

    @Override
    public boolean setFlag(String key, String value, boolean flag) {
                   // Echoes the flag argument back; key and value are not stored.
                   return flag;
    }

    @Override
    public String getVersion() {
        return null;
    }

    @Override
    public Debug.MemoryInfo getMemoryInfo() {
        return null;
    }

    @Override
    public String formatValue(String raw, String key, String arg) {
                                 // Returns arg unchanged; raw and key are not read.
                                 return arg;
    }

    @Override
    public String getPath(Context context, String key) {
        return null;
    }

    @Override
    public String getDeviceValue(String data) {
        return null;
    }

    @Override
    public boolean isOnline() {
        return AppServiceKt.isRunning(this);
    }

    @Override
    public boolean isAvailable() {
                return false;
    }

    @Override
    public String getChannel() {
        // The channel is the app's version name.
        return AppInfo.getVersionName();
    }

    @Override
    public List listValues(String origin, String raw, boolean target) {
                  return AppServiceKt.queryList(this, origin, raw, target);
    }

    @Override
    public ServiceRecord logEvent(String message, boolean value, boolean level, long arg, int count, boolean orig) {
                                                        return null;
    }

    @Override
    public boolean hasFeature(int target) {
                    return AppServiceKt.checkFlag(this,target);
    }

    @Override
    public void clearCache() { }

    @Override
    public void putValue(String value, String key, boolean target) { }

    @Override
    public void recordEvent(String tag, String msg, String type) {}

    @Override
    public long getLong(int key) {
                return 0L;
    }

    @Override
    public int getPid() {
        return 0;
    }

    @Nullable
    @Override
    public String getStringValue(String key, String defaultValue) {
        return null;
    }

    @Override
    public String getStringOrNull(String key) {
               return AppServiceKt.queryString(this, key);
    }

    @Override
    public void setUserProperty(String key, String value) {
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // The single-key form ignores the key and returns the default. Only the module overload
        // below reads the store.
        return defaultValue;
    }

    /**
     * A module's values live in the app's key-value store under "module.key".
     */
    @Override
    public boolean getBoolean(String module, String key, boolean defaultValue) {
        // Example: module "player" with key "mute" reads the stored entry "player.mute".
        return KvStore.getBoolean(module + "." + key, defaultValue);
    }

    @Override
    public String getString(String module, String key, String defaultValue) {
        return KvStore.INSTANCE.getString(module + "." + key, defaultValue);
    }

    @Override
    public void putBoolean(String module, String key, boolean value) {
        KvStore.getDefault().putBoolean(module + "." + key, value);
    }

    @Override
    public void putString(String module, String key, String value) {
        KvStore.INSTANCE.putString(module + "." + key, value);
    }

    @Override
    public boolean isPcmCheckEnabled() {
        // The host turns on no PCM capability check.
        return false;
    }

    @Override
    public boolean isAppInBackground() {
        // Background means the lifecycle manager's foreground flag is false.
        return !AppLifecycleManager.INSTANCE.getForeground();
    }

    @Override
    public long getRtcControllerHandle(int apiLevel) {
        // No native RTC controller is loaded in this app.
        return 0L;
    }

    @Nullable
    @Override
    public String readAssetString(Context context, String path) {
        // try-with-resources closes the asset stream on every path, including when reading throws.
        try (java.io.InputStream in = context.getAssets().open(path)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // Reads at most 4096 bytes at a time. The loop stops once read returns a non-positive
            // count, which is -1 at end of stream.
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded as UTF-8 only after the whole asset is buffered, so a multi-byte
            // character split across two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any failure, such as a path with no matching asset, yields null rather than an
            // exception.
            return null;
        }
    }
}
