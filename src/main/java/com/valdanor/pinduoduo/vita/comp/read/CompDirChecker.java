/*
 * Reports whether a readable component's directory exists by passing its dir name and compId to
 * CommandCommands.compDirExists and returning that result.
 */
package com.valdanor.pinduoduo.vita.comp.read;

import com.valdanor.pinduoduo.arch.vita.fs.comp.ReadableVitaComp;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

public final class CompDirChecker {
    public static boolean existsOnDisk(ReadableVitaComp comp) {
        final String dirName = comp.getDirName();
        final String compId = comp.getCompId();
        return CommandCommands.compDirExists(dirName, compId);
    }
}
