/*
 * Wraps one SharedPreferences file for long values. init must run with a non-null context before
 * putLong or getLong, because both dereference the static preferences field that init sets.
 */
package meco.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MecoContextHelper {

  public static final String LAST_COMP_TIMESTAMP_KEY = "meco_sp_key_last_comp_timestamp";
  private static SharedPreferences preferences;
  private static final boolean isArm64 = MecoCoreUtil.isArm64Apk();
  /**
   * Chosen once at class load from the process bitness, so 32-bit and 64-bit processes keep
   * separate files.
   */
  private static final String storageName = isArm64 ? "meco64_storage_sp" : "meco_storage_sp";

  public static void init(Context context) {
    if (context == null) {
      throw new IllegalArgumentException("context can not be null");
    }
    preferences = context.getSharedPreferences(storageName, Context.MODE_PRIVATE);
  }

  public static void putLong(String key, long value) {
    SharedPreferences.Editor edit = preferences.edit();
    // apply() writes to disk in the background, and getLong sees the value right away.
    edit.putLong(key, value).apply();
  }

  public static long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }
}
