/*
 * Receives batches of commands as JSON through Callback2, stores them on the shared CommandCenter
 * and then dispatches each one. A user-defined command goes to every listener whose template id
 * equals the command's, with one thread-pool task per match. Any other command is passed to the
 * remote provider. Dispatch for one center runs under that center's monitor, so batches arriving
 * on different threads are handled one command at a time.
 */
package com.valdanor.pinduoduo.commandcenter;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;
import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.scheduling.ThreadPoolDelegate;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import app.obtedor.util.PapmUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class CommandReceiver implements RemoteCommandProvider.Callback2 {
    public CommandReceiver(CommandCenter instance) {
        this.center = instance;
    }
    public final CommandCenter center;

    @Override
    public boolean onCommandReceived(@NonNull String commands,int from) {
        // Only batches tagged TYPE_USER_DEFINED are parsed; any other type returns false, so the
        // caller sees that the batch was not taken.
        if (from == CommandCenter.TYPE_USER_DEFINED) {
            CommandCenter instance = this.center;
            ArrayList<BaseCommand> commandList = (ArrayList<BaseCommand>) JsonUtils.fromJsonList(commands, BaseCommand.class);
            // Storing comes before dispatch, so the whole batch is in center.commands even if
            // later entries are skipped as malformed.
            addCommands(instance, commandList);
            commandExecute(instance, commandList);
            return true;
        }
        return false;
    }

    private void addCommands(CommandCenter instance, List<BaseCommand> commands) {
        // An empty list leaves the stored commands untouched.
        if (commands.size() > 0) {
            instance.commands.addAll(commands);
        }
    }

    private void commandExecute(CommandCenter commandCenter, ArrayList<BaseCommand> commandList) {
        for (BaseCommand command : commandList) {
            processSingleCommand(commandCenter, command);
        }
    }

    private void processSingleCommand(CommandCenter commandCenter,BaseCommand bc) {
        synchronized (commandCenter) {
            // A null entry or one without a template id can be neither matched nor routed, so it
            // is logged and skipped while the rest of the batch still runs.
            if (bc == null || bc.templateId == null) {
                Logger.w(TAG, "processSingleCommand bc: %s", bc);
                return;
            }
            boolean bool = CommandCommands.isUserDefinedCommand(bc.templateId);
            if (bool) {
                Logger.i(TAG, "Receive business command. %s", bc);
                PapmUtils.reportReceiveCommand(bc, false);
                // Dispatch to every listener registered for this template id
                Iterator listIterator = Arrays.asList(new List[]{commandCenter.listeners, commandCenter.pendingListeners}).iterator();
                // listeners is walked first, then pendingListeners; a listener held in both, or
                // twice in one, receives the command once per entry.
                while (listIterator.hasNext()) {
                    List next = (List) listIterator.next();
                    Iterator pairIterator = next.iterator();
                    while (pairIterator.hasNext()) {
                        Pair s = (Pair) pairIterator.next();
                        if (s != null) {
                            Object obj = s.first;
                            if (obj != null && ((String) obj).equals(bc.templateId) && s.second != null) {
                                // Each match becomes its own CommandTask on the reserved executor,
                                // so a slow listener blocks neither this loop nor other listeners,
                                // and the listener runs on that pool thread rather than under the
                                // center's lock.
                                ThreadPoolDelegate.InstanceHolder.INSTANCE.executor.executeReserved(ThreadBiz.BS, "CommandCenter#invokeCommandListener", new CommandTask(commandCenter, (CommandListener) s.second, bc));
                            }
                        }
                    }
                }
                Logger.i(TAG, "finish process user defined command");
            } else {
                // Reported with true where user-defined commands are reported with false, then
                // handed to the provider, which may be the no-op fallback.
                PapmUtils.reportReceiveCommand(bc, true);
                CommandCenter.getRemoteProvider().processRemoteCommand(bc);
            }
        }
    }

    private static final String TAG = "CommandCenter";
}
