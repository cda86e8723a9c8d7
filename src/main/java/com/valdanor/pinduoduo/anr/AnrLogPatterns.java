/*
 * Shared regular expressions for reading ANR trace text: thread header lines, native and Java
 * stack frames, and thread names to skip.
 */
package com.valdanor.pinduoduo.anr;

import java.util.regex.Pattern;

public class AnrLogPatterns {
    /**
     * Group 1 is the quoted thread name and group 2 is the tid digits.
     */
    public static Pattern threadHeaderPattern = Pattern.compile("\"(.*)\".*prio=\\d+\\s+tid=(\\d+).*");
    /**
     * Group 1 is the pc address, group 2 the rest of the line, and group 3 the .so file name.
     */
    public static Pattern nativeFramePattern = Pattern.compile("#\\d+\\s+pc\\s+([0-9a-zA-Z]+)\\s+(.*/([^/]+\\.so).*)");
    public static Pattern atFramePattern = Pattern.compile("at\\s+(.+)");
    public static Pattern[] ignoredThreadPatterns = new Pattern[]{
            Pattern.compile("^xcrash.*"),
            Pattern.compile("^Signal Catcher$"),
            Pattern.compile("^Jit thread pool.*"),
            Pattern.compile(".*Chrome.*"),
            Pattern.compile("^Profile Saver.*")
    };

}
