/*
 * Copies native libraries out of an APK into a directory, keeping only those built for the running
 * device. copySoLib asks getAbi for the device's first supported ABI and matchAbi turns it into a
 * short token. Every non-directory ".so" entry whose path contains that token is then streamed by
 * copyEntry into destPath under its bare file name. getAbi overwrites the static abi field on
 * every call.
 */
package meco.core.utils;

import android.os.Build;

import com.android.meco.base.utils.CloseableUtils;
import com.android.meco.base.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import meco.logger.MLog;

public final class AbiUtils {

  private static final String TAG = "Meco.SoLibLoader";
  private static String abi;

  /**
   * Uses a substring test where the first match wins, and anything unrecognised falls back to
   * "armeabi". For example, "arm64-v8a" gives "arm64" in a 64-bit process and "armeabi" in a
   * 32-bit one, and "armeabi" also matches "armeabi-v7a" paths.
   */
  private static String matchAbi(String cpu) {
    if (cpu.toLowerCase().contains("arm")) {
      if (MecoCoreUtil.isArm64Apk()) {
        return "arm64";
      } else {
        return "armeabi";
      }
    } else if (cpu.toLowerCase().contains("x86")) {
      return "x86";
    } else if (cpu.toLowerCase().contains("mips")) {
      return "mips";
    } else {
      return "armeabi";
    }
  }

  /**
   * "lib/arm64-v8a/libx.so" becomes "libx.so", and a name without "/" is returned whole.
   */
  private static String getFileName(String entryName) {
    return entryName.substring(entryName.lastIndexOf("/") + 1);
  }

  public static String getAbi() {
    abi = Build.SUPPORTED_ABIS[0].toLowerCase();
    if (abi == null) {
      if (MecoCoreUtil.isArm64Apk()) {
        abi = "arm64-v8a";
      } else {
        abi = "armeabi-v7a";
      }
    }
    return abi;
  }

  public static void copySoLib(String apkPath, String destPath) {
    String cpu = matchAbi(getAbi());
    MLog.i(TAG, "copySoLib, cpu: %s", cpu);
    long start = System.currentTimeMillis();
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(apkPath);
      Enumeration<? extends ZipEntry> e = zipFile.entries();
      while (e.hasMoreElements()) {
        ZipEntry entry = e.nextElement();
        if (entry.isDirectory()) {
          continue;
        }
        String entryName = entry.getName();
        // Entries from different matching folders that share a file name are written to the same
        // destination file, so the one later in zip order replaces the earlier.
        if (entryName.endsWith(".so")) {
          if (entryName.contains(cpu)) {
            copyEntry(zipFile, entry, destPath);
          }
        }
      }
    } catch (IOException e) {
      // An IOException ends the scan, and files already copied stay in destPath.
      MLog.e(TAG, "copySoLib: copy failed", e);
    } finally {
      CloseableUtils.closeQuietly(zipFile);
    }
    MLog.d(TAG, "copy so time : %d ms", (System.currentTimeMillis() - start));
  }

  public static void copyEntry(ZipFile zipFile, ZipEntry entry, String destPath) throws IOException {
    InputStream is = null;
    try {
      is = zipFile.getInputStream(entry);
      String fileName = getFileName(entry.getName());
      FileUtils.copyInputStreamToFile(is, new File(destPath, fileName));
    } finally {
      CloseableUtils.closeQuietly(is);
    }
  }
}
