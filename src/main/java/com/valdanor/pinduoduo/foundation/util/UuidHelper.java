/*
 * Produces a random UUID string with its hyphens removed, and fetches a formatted string resource
 * from the application.
 */
package com.valdanor.pinduoduo.foundation.util;

import android.app.PddActivityThread;
import android.text.TextUtils;

import java.util.UUID;

public class UuidHelper {
    public static String generateUuid() {
        String s = UUID.randomUUID().toString();
        if (s == null) {
            return null;
        } else if (TextUtils.isEmpty("-")){
            return s;
        } else {
            // Both lengths start at the input length. replacedLength becomes the starting capacity
            // of the builder below.
            int replacedLength = s.length();
            int substrLength = s.length();
            if (1 != "".length()) {
                int count = 0;
                int i;
                for (i = 0; -1 != (i = s.indexOf("-", i)); i = i + 1) {
                    count++;
                }
                if (count == 0) {
                    return s;
                }
                // Removing a one-character separator and inserting nothing shrinks the string by
                // one per hyphen. The standard 36-character UUID form has 4 hyphens, which gives
                // 32.
                replacedLength = substrLength - (1 - "".length()) * count;
            } else {
                replacedLength = substrLength;
            }
            int i = s.indexOf("-", 0);
            if (i != -1) {
                StringBuilder buf = new StringBuilder(replacedLength);
                int j = 0;

                // Appends the text before each hyphen and skips past it. After the loop, the tail
                // after the last hyphen is appended.
                do {
                    buf.append(s.substring(j, i));
                    buf.append("");
                    j = i + "-".length();
                    i = s.indexOf("-", j);
                } while (i != -1);
                buf.append(s.substring(j, substrLength));
                return buf.toString();
            } else {
                return s;
            }
        }
    }


    /**
     * get text from string with resourceId
     * @param resourceId resource id
     * @return text
     */
    public static String getAppString(int resourceId, Object... obj) {
        // Fills the format arguments into the resource text through the application context.
        return PddActivityThread.getApplication().getString(resourceId, obj);
    }
}
