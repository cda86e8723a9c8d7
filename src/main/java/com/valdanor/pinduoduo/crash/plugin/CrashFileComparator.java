/*
 * Orders crash files by the text between the first underscore and the first dot of each name,
 * compared as strings. For example, "java_123.json" sorts before "java_124.json".
 */
package com.valdanor.pinduoduo.crash.plugin;

import java.io.File;
import java.util.Comparator;

public class CrashFileComparator implements Comparator {
    @Override // java.util.Comparator
    public int compare(Object first, Object second) {
        File firstFile = (File) first;
        File secondFile = (File) second;
        String firstKey = firstFile.getName();
        // A name with no underscore gives a key starting at index 0.
        firstKey = firstKey.substring(firstKey.indexOf("_") + 1, firstKey.indexOf("."));

        String secondKey = secondFile.getName();
        secondKey = secondKey.substring(secondKey.indexOf("_") + 1, secondKey.indexOf("."));
        return firstKey.compareTo(secondKey);
    }
}
