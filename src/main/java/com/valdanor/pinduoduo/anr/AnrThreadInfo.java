/*
 * Holds one thread read from an ANR trace: its name, stack key, numeric id and a list of frame
 * records. toString shows it as a header line followed by one line for each frame.
 */
package com.valdanor.pinduoduo.anr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.util.StringHelper;
import com.valdanor.pinduoduo.crash.info.EventRecord;

public class AnrThreadInfo {
    public String threadName;
    public String stackKey;
    public long threadId;
    public List<EventRecord> frames = new ArrayList<>();

    @Override
    public String toString() {
        // The header gives the threadName, stackKey and threadId labels with their values, then a
        // newline; each frame's own toString follows on its own line, so an empty frames list
        // prints only the header.
        StringBuilder builder = StringHelper.builderFrom("threadName=");
        StringHelper.appendThree(builder, threadName, "\t", "stackKey=");
        StringHelper.appendThree(builder, stackKey, "\t", "threadId=");
        builder.append(threadId);
        builder.append("\n");

        for (EventRecord se : frames) {
            builder.append(se.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    static {
        new HashSet<>(Arrays.asList("android.", "dalvik.", "java.", "com.android.",
                "libcore.", "de.robv.android"));
    }

}
