/*
 * Fallback RemoteCommandProvider that ignores every command; getRemoteProvider hands it out while
 * no real provider is set.
 */
package com.valdanor.pinduoduo.commandcenter;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

public class EmptyRemoteProvider implements RemoteCommandProvider {
    @Override
    public void processRemoteCommand(@NonNull BaseCommand command) {
        //no op
    }
}
