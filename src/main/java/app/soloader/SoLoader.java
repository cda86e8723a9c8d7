/*
 * Pluggable native-library loader with a shared, volatile, settable instance field.
 */
package app.soloader;

import androidx.annotation.NonNull;

public abstract class SoLoader {

  public static volatile SoLoader instance;

  public abstract boolean loadLibrary(@NonNull String libName);

}
