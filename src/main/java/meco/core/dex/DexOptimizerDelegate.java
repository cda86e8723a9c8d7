/*
 * Host-supplied services for dex optimization: output paths for optimized files, threading,
 * experiment lookups by file and key, and tracking of each dex2oat run's start and its success or
 * failure with a message.
 */
package meco.core.dex;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public interface DexOptimizerDelegate {
    @NonNull
    String getOdexPath(@NonNull File dexFile);

    @Nullable
    Handler getHandler(@NonNull Looper looper);

    @Nullable
    String getMonikaExpValue(@NonNull String file, @NonNull String key);

    void execBySingleExecutor(@NonNull Runnable task, @NonNull String thread);

    void trackMecoDex2oatStart();

    void trackMecoDex2oatSuccess();

    void trackMecoDex2oatFail(@NonNull String errMsg);
}
