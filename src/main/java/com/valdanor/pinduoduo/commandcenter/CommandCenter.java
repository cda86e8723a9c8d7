/*
 * Holds the process-wide command state: a lazily created singleton with two synchronized lists of
 * (template id, listener) pairs, a list of received commands and a static remote provider.
 * CommandReceiver adds parsed commands to that list and walks both listener lists to find
 * handlers. Commands that are not user-defined go to the provider that getRemoteProvider returns.
 */
package com.valdanor.pinduoduo.commandcenter;

import android.util.Pair;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.command_center.internal.command.BaseCommand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommandCenter {
    public static volatile CommandCenter instance;
    public static int TYPE_USER_DEFINED;

    public static CommandCenter getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (instance == null) {
            synchronized(CommandCenter.class){
                if (instance == null) {
                    instance = new CommandCenter();
                }
            }
        }
        return instance;
    }

    public volatile static RemoteCommandProvider remoteProvider;
    public CommandCenter() {
        remoteProvider = remoteProvider;
        // The listener lists are wrapped with Collections.synchronizedList, so single adds and
        // removes from different threads do not race; commands is a plain ArrayList.
        this.listeners = Collections.synchronizedList(new ArrayList<>());
        pendingListeners = Collections.synchronizedList(new ArrayList<>());
        commands = new ArrayList<>();
    }

    public final List<Pair<String, CommandListener>> listeners;

    public final List<Pair<String, CommandListener>> pendingListeners;
    public final List<BaseCommand> commands;
    public Pair<Integer, RemoteCommandProvider.Callback2> callback;

    public static RemoteCommandProvider getRemoteProvider() {
        if (remoteProvider == null) {
            synchronized(RemoteCommandProvider.class){
                if (remoteProvider == null) {
                    remoteProvider = remoteProvider;
                    // When no provider has been set, a new EmptyRemoteProvider is returned but not
                    // stored, so every such call logs again and any command sent to it is dropped.
                    if (remoteProvider == null) {
                        Logger.e("CommandCenter", "rcProvider is null");
                        return new EmptyRemoteProvider();
                    }
                }

            }
        }
        return remoteProvider;
    }

}
