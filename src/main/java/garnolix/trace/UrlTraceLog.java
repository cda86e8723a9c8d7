/*
 * Keeps an in-memory record of the ten most recent load events logged through its static methods,
 * each timestamped to the millisecond, and renders them as one string, newest first.
 */
package garnolix.trace;

import app.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.LinkedList;

public class UrlTraceLog {

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
    private static final int MAX_ENTRIES = 10;
    private static final LinkedList<String> urlHistory = new LinkedList<>();

    public static void logLoadUrl(final String url) {
        // Every entry starts with a newline and "###", so concatenated entries stay on separate
        // lines.
        appendLog(StringHelper.builderFrom("\n###").append(DATE_FORMAT.format(System.currentTimeMillis())).append(" loadUrl ").append(url).toString());
    }

    public static void logLoadDataWithBaseUrl(final String baseUrl) {
        appendLog(StringHelper.builderFrom("\n###").append(DATE_FORMAT.format(System.currentTimeMillis()))
                .append(" loadDataWithBaseUrl ")
                .append(baseUrl).toString());
    }

    // Keeps only the most recent MAX_ENTRIES entries
    private static void appendLog(String log) {
        LinkedList<String> logs = urlHistory;
        // Removing one before adding holds the list at ten, evicting the oldest.
        if (logs.size() >= MAX_ENTRIES) {
            logs.removeFirst();
        }

        logs.add(log);
    }

    // Newest entry first
    public static String getUrlInfo() {
        StringBuilder builder = new StringBuilder();

        for (String log: urlHistory) {
            // The list runs oldest to newest, so prepending each entry reverses it: entries A, B,
            // C produce C B A.
            builder.insert(0, log);
        }

        return builder.toString();
    }

    public static void logLoadData() {
        appendLog(StringHelper.builderFrom("\n###").append(DATE_FORMAT.format(System.currentTimeMillis())).append(" loadData").toString());
    }
}
