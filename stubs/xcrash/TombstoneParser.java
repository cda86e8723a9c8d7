/*
 * Stand-in for xCrash's TombstoneParser (com.iqiyi.xcrash): reads a crash or ANR record that the
 * crash handler wrote into a map of its fields. A record is made of header lines
 * "Key: 'value'" and of sections: a line "name:" followed by the section's lines, up to the next
 * header or section line. The emergency text, when given, is parsed the same way and read first.
 */
package xcrash;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TombstoneParser {
    private static final Pattern HEADER = Pattern.compile("^([A-Za-z][A-Za-z0-9 _]*): '(.*)'$");
    private static final Pattern SECTION = Pattern.compile("^([A-Za-z][A-Za-z0-9 _]*):$");

    public static Map<String, String> parse(String logPath, String emergency) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (emergency != null) {
            read(new StringReader(emergency), map);
        }
        if (logPath != null) {
            read(new FileReader(logPath), map);
        }
        return map;
    }

    private static void read(Reader source, Map<String, String> map) throws IOException {
        try (BufferedReader reader = new BufferedReader(source)) {
            String section = null;
            StringBuilder content = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher header = HEADER.matcher(line);
                Matcher start = SECTION.matcher(line);
                if (header.matches() || start.matches()) {
                    if (section != null) {
                        map.put(section, content.toString());
                    }
                    section = null;
                    if (header.matches()) {
                        map.put(header.group(1), header.group(2));
                    } else {
                        section = start.group(1);
                        content.setLength(0);
                    }
                } else if (section != null) {
                    content.append(line).append('\n');
                }
            }
            if (section != null) {
                map.put(section, content.toString());
            }
        }
    }
}
