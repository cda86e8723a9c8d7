/*
 * Runnable that carries one listener and one command onto a pool thread and calls onCommand there;
 * the listener's boolean result is discarded and the center argument is not kept.
 */
package com.valdanor.pinduoduo.commandcenter;

import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

public class CommandTask implements Runnable {
    public final CommandListener listener;

    public final BaseCommand command;

    public CommandTask(CommandCenter instance, CommandListener listener, BaseCommand command) {
        this.listener = listener;
        this.command = command;
    }

    @Override
    public void run() {
        listener.onCommand(command);
    }
}
