/*
 * Logs one block of the text that PrintUpdatedKeysTask split up, picked by index from the shared
 * list. The first block also logs the block count and version, and the last logs a closing line,
 * so a single block logs all three.
 */
package com.valdanor.pinduoduo.apollo.cost;

import com.valdanor.core.log.Logger;

import java.util.List;

public class PrintKeyValueTask implements Runnable {

    public final PrintUpdatedKeysTask outer;
    public final int index;
    public final int total;
    public final List chunks;

    public PrintKeyValueTask(PrintUpdatedKeysTask outer, int index, int total, List chunks) {
        this.outer = outer;
        this.index = index;
        this.total = total;
        this.chunks = chunks;
    }

    @Override
    public void run() {
        if (index == 0) {
            Logger.i(outer.tag, "toPrintStr size is %s, version is %s", total, outer.version);
        }
        Logger.i(outer.tag, "update key-value: %s", String.valueOf(chunks.get(index)));
        if (index == total - 1) {
            Logger.i(this.outer.tag, "finish update, version is %s", this.outer.version);
        }
    }
}
