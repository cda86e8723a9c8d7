/*
 * Holds one report's data. The constructor copies each supplied map into a fresh HashMap and
 * stamps the construction time, so later changes to the caller's maps do not alter the report,
 * although the value lists inside are shared. wrapValues turns single values into one-element
 * lists for subclasses such as CustomReportParams, and toString renders the id and maps for logs.
 */
package report.params;

import androidx.annotation.NonNull;

import app.util.StringHelper;

import com.valdanor.core.log.Logger;
import com.valdanor.core.track.api.pmm.PMMReportType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReportParams {
    public final PMMReportType type;

    public final String id;

    public final Map<String, String> tags;

    public final Map<String, String> extras;
    public final Map<String, List<Long>> longFields;
    public final Map<String, List<Float>> floatFields;

    public final boolean reportNow;
    public final boolean forceUpload;
    public final long timestamp;

    public String extraMessage;
    public int maxSize = 10000;
    public int retryCount;

    /**
     * A null or empty map leaves the matching field as an empty map, never null, so readers can
     * iterate it without checks; any exception while copying is caught and logged at warn level,
     * which can leave later maps empty.
     */
    public ReportParams(@NonNull PMMReportType type, String id, Map<String, String> tags, Map<String, String> extras, Map<String, List<Long>> longFields, Map<String, List<Float>> floatFields, boolean reportNow, boolean forceUpload,boolean realtime) {
        this.type = type;
        this.id = id;
        this.reportNow = reportNow;
        this.forceUpload = forceUpload;
        // Milliseconds since the epoch at construction, not when the report is sent.
        this.timestamp = System.currentTimeMillis();
        this.tags = new HashMap();
        this.extras = new HashMap();
        this.longFields = new HashMap();
        this.floatFields = new HashMap();

        try {
            if (!isNullOrEmpty(tags)) {
                this.tags.putAll(tags);
            }

            if (!isNullOrEmpty(extras)) {
                this.extras.putAll(extras);
            }

            if (!isNullOrEmpty(longFields)) {
                this.longFields.putAll(longFields);
            }

            if (!isNullOrEmpty(floatFields)) {
                this.floatFields.putAll(floatFields);
            }

        } catch (Throwable e) {
            Logger.w("PddReport.BaseReportParams", "build BaseReportParams throw:%s, id:%s", e.toString(), id);
        }

    }

    /**
     * 将每个值包装为单元素列表，并丢弃 key 或 value 为 null 的项
     */
    public static <K, V> Map<K, List<V>> wrapValues(Map<K, V> wrapMap) {
        // Returns null rather than an empty map for null or empty input; the constructor treats
        // both the same.
        if (isNullOrEmpty(wrapMap)) {
            return null;
        }

        Map<K, List<V>> result = new HashMap();
        Iterator i = wrapMap.entrySet().iterator();

        // The outer loop runs its body once: the inner loop drains the iterator and the method
        // then returns.
        while (true) {
            while (i.hasNext()) {
                Map.Entry<K, V> kvEntry = (Map.Entry) i.next();
                // Example: {"a": 1, "b": null} yields {"a": [1]}, with the b entry logged at
                // verbose level and dropped.
                if (kvEntry.getKey() == null || kvEntry.getValue() == null) {
                    Logger.v("PddReport.BaseReportParams", "removeNullValuePair, key:%s, value:%s", kvEntry.getKey(), kvEntry.getValue());
                } else {
                    // singletonList is immutable, so adding to one of these lists later throws
                    // UnsupportedOperationException.
                    result.put(kvEntry.getKey(), Collections.singletonList(kvEntry.getValue()));
                }
            }

            return result;
        }
    }

    public static <K, V> boolean isNullOrEmpty(Map<K, V> wrapMap) {
        return wrapMap == null || wrapMap.isEmpty();
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder builder = StringHelper.builderFrom("BaseReportParams{idRawValue='");
        StringHelper.appendChar(builder, this.id, '\'', ", tagsMap=");
        return builder.append(this.tags).append(", extrasMap=").append(this.extras).append(", longFields=").append(this.longFields).append(", floatFields=").append(this.floatFields).append('}').toString();
    }
}
