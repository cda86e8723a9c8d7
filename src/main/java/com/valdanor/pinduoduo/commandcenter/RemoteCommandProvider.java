/*
 * Contract for handling commands that are not user-defined, plus Callback2, through which raw
 * command JSON arrives along with its source type.
 */
package com.valdanor.pinduoduo.commandcenter;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

public interface RemoteCommandProvider {
    interface Callback2{
        boolean onCommandReceived(@NonNull String jsonStr, int type);
    }
    void processRemoteCommand(@NonNull BaseCommand command);
}
