/*
 * Loads native libraries with System.loadLibrary, logging any Throwable and returning false
 * instead of throwing.
 */
package app.soloader;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;

public class DefaultSoLoader extends SoLoader {

  @Override
  public boolean loadLibrary(@NonNull String libName) {
    try {
      System.loadLibrary(libName);
      return true;
    }
    catch (Throwable tr) {
      Logger.w("Almighty.AlmightyDefaultSoLoader", "load", tr);
      return false;
    }
  }
}
