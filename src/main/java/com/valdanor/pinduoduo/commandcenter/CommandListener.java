package com.valdanor.pinduoduo.commandcenter;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

/**
 * Callback for user defined commands matching a registered template id.
 */
public interface CommandListener {
    /**
     * Handles a user defined command; called on a worker thread.
     *
     * @param command The command to be handled.
     */
    @WorkerThread
    boolean onCommand(@NonNull BaseCommand command);
}
