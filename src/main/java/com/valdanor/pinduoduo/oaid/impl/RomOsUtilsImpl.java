/*
 * Identifies the device ROM family and version by probing vendor system properties in a fixed
 * order, then falling back to Build.DISPLAY and Build.MANUFACTURER. matchRom probes once and
 * caches romName and romVersion in fields; later calls only compare against the cached name.
 * getName and getVersion start a probe with an empty target when their field is unset. isMiui
 * reads its property directly rather than using the cache, and isFlyme adds a Meizu manufacturer
 * check.
 */
package com.valdanor.pinduoduo.oaid.impl;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.oaid.interfaces.IRomOsUtil;

import java.lang.reflect.Method;

public class RomOsUtilsImpl implements IRomOsUtil {
  public String romName;
  
  public String romVersion;
  
  public boolean matchRom(String expectedName) {
    // Once a name is cached it never changes, so isOppo's second check compares REALME against
    // that same cached value.
    if (this.romName != null)
      return this.romName.equals(expectedName); 
    // The first non-empty property wins, and both of the first two properties give the name OPPO.
    String version = readSystemProperty("ro.build.version.opporom", "");
    if (TextUtils.isEmpty(version)) {
      version = readSystemProperty("ro.build.version.oplusrom", "");
      if (TextUtils.isEmpty(version)) {
        version = readSystemProperty("ro.vivo.os.version", "");
        if (TextUtils.isEmpty(version)) {
          version = readSystemProperty("ro.build.version.emui", "");
          if (TextUtils.isEmpty(version)) {
            version = readSystemProperty("ro.miui.ui.version.name", "");
            if (TextUtils.isEmpty(version)) {
              version = readSystemProperty("ro.smartisan.version", "");
              if (TextUtils.isEmpty(version)) {
                // With no vendor property set, the version becomes Build.DISPLAY and the name is
                // FLYME if DISPLAY contains that word in any case; otherwise it is the upper-cased
                // manufacturer, so "realme" gives REALME.
                version = Build.DISPLAY;
                if (version != null && version.toUpperCase().contains("FLYME")) {
                  this.romName = "FLYME";
                } else {
                  this.romName = Build.MANUFACTURER.toUpperCase();
                } 
              } else {
                this.romName = "SMARTISAN";
              } 
            } else {
              this.romName = "MIUI";
            } 
          } else {
            this.romName = "EMUI";
          } 
        } else {
          this.romName = "VIVO";
        } 
      } else {
        this.romName = "OPPO";
      } 
    } else {
      this.romName = "OPPO";
    } 
    // Set on every probe path, including the fallback, where it holds Build.DISPLAY.
    this.romVersion = version;
    return TextUtils.equals(this.romName, expectedName);
  }
  
  public final String readSystemProperty(String key, String defaultValue) {
    try {
      // SystemProperties.get(String) is reached by reflection; an empty result or any exception
      // returns defaultValue.
      Method method = Class.forName("android.os.SystemProperties").getDeclaredMethod("get", new Class[] { String.class });
      method.setAccessible(true);
      String value = (String)method.invoke(null, new Object[] { key });
      if (!TextUtils.isEmpty(value))
        return value; 
    } catch (Exception exception) {
      Log.d("RomOsUtilsImpl", "Unable to read system properties");
    } 
    return defaultValue;
  }
  
  @Override
  @Nullable
  public String getName() {
    if (this.romName == null)
      matchRom(""); 
    return this.romName;
  }
  
  @Override
  @Nullable
  public String getVersion() {
    if (this.romVersion == null)
      matchRom(""); 
    return this.romVersion;
  }
  
  @Override
  public boolean isEmui() {
    return matchRom("EMUI");
  }
  
  @Override
  public boolean isFlyme() {
    if (matchRom("FLYME"))
      return true; 
    boolean isMeizu = "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    boolean meizuDevice;
    try {
      // getMethod throws rather than returning null when hasSmartBar is absent, so in that case
      // the catch decides by manufacturer alone.
      meizuDevice = (Build.class.getMethod("hasSmartBar") != null || isMeizu);
    } catch (Exception exception) {
      meizuDevice = "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    } 
    return meizuDevice;
  }
  
  @Override
  public boolean isMiui() {
    // XOR with true negates the check: the result is true when the MIUI version property is
    // non-empty.
    return TextUtils.isEmpty(readSystemProperty("ro.miui.ui.version.name", "")) ^ true;
  }
  
  @Override
  public boolean isOppo() {
    return (matchRom("OPPO") || matchRom("REALME"));
  }
  
  @Override
  public boolean isVivo() {
    // BBK can only match through the manufacturer fallback, when no vivo property is set.
    return (matchRom("VIVO") || matchRom("BBK"));
  }
}
