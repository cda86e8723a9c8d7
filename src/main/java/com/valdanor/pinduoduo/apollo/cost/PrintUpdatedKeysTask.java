/*
 * Joins the updated entries into text blocks, starting a new block before an entry would bring the
 * current one to 14,336 (512 * 28) characters. One PrintKeyValueTask per block is then posted to a
 * BS handler, so a long update is logged as several lines. Entries with a null key or value are
 * skipped; for the Apollo.ABWorker tag only values are written.
 */
package com.valdanor.pinduoduo.apollo.cost;

import com.valdanor.pinduoduo.scheduling.ThreadHandler;
import com.valdanor.pinduoduo.threadpool.HandlerBuilder;
import com.valdanor.pinduoduo.threadpool.ThreadBiz;

import java.util.ArrayList;
import java.util.Map;

public class PrintUpdatedKeysTask implements Runnable {
    public final Map keyValues;
    public final String tag;
    public final String version;
    public PrintUpdatedKeysTask(Map keyValues, String tag, String version) {
        this.keyValues = keyValues;
        this.tag = tag;
        this.version = version;
    }

    @Override
    public void run() {
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList stringBuilderList = new ArrayList<>();
        // Keys and values are cast to String, so entries of other types throw ClassCastException.
        for (Object o : keyValues.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            if (null != entry && null != entry.getKey() && null != entry.getValue()) {
                int currLen = stringBuilder.length();
                int keyLen = ((String) entry.getKey()).length();
                int valueLen = ((String) entry.getValue()).length();
                // 超过单条长度上限时另起一段
                if (currLen + keyLen + valueLen >= 512 * 28) {
                    stringBuilderList.add(stringBuilder);
                    stringBuilder = new StringBuilder();
                }
                // Entries are appended with no separator between them.
                if ("Apollo.ABWorker".equals(tag)) {
                    stringBuilder.append((String) entry.getValue());
                } else {
                    stringBuilder.append(((String) entry.getKey()));
                    stringBuilder.append(":");
                    stringBuilder.append((String) entry.getValue());
                }
            }
        }
        if (stringBuilder.length() > 0) {
            stringBuilderList.add(stringBuilder);
        }

        int size = stringBuilderList.size();
        for (int i = 0; i < size; i++) {
            ThreadHandler handler = HandlerBuilder.createHandler(ThreadBiz.BS);
            PrintKeyValueTask task = new PrintKeyValueTask(this, i, size, stringBuilderList);
            // Delays of i * 100 ms, e.g. 0, 100 and 200 for three blocks, space the blocks out in
            // index order.
            handler.handler.postDelayed(task, i * 100L);
        }
    }
}
