/*
 * Raw Comparator that orders File objects by name with String.compareTo, so sorting is
 * case-sensitive and character by character. Arguments that are not Files throw a
 * ClassCastException.
 */
package com.valdanor.pinduoduo.anr;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        File f1 = (File) o1;
        File f2 = (File) o2;
        return f1.getName().compareTo(f2.getName());
    }
}
