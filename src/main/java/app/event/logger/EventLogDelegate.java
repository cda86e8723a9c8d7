/*
 * Routes the event library's log calls to Logger. Error variants go to Logger.e and info variants
 * to Logger.i, with the tag, format and arguments passed through unchanged.
 */
package app.event.logger;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.event.log.LogDelegate;

public class EventLogDelegate implements LogDelegate {
    @Override
    public void errorFormat(@NonNull String tag, @NonNull String format,
            @NonNull Object... args) {
        Logger.e(tag, format, args);
    }

    @Override
    public void infoFormat(@NonNull String tag, @NonNull String format,
            @NonNull Object... args) {
        Logger.i(tag, format, args);
    }

    @Override
    public void error(@NonNull String tag, @NonNull Throwable throwable) {
        // The throwable goes to Logger without a message.
        Logger.e(tag, throwable);
    }

    @Override
    public void error(@NonNull String tag, @NonNull String message) {
        Logger.e(tag, message);
    }

    @Override
    public void info(@NonNull String tag, @NonNull String message) {
        Logger.i(tag, message);
    }
}
