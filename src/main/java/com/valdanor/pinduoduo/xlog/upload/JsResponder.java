/*
 * Describes one log upload request: a tag, the days to cover, compression, delete, verbose and
 * retry flags, extra string values, exclusions, a scene and an optional callback. Callers fill a
 * Builder and call build, and the constructor takes the builder's field references, so the sets
 * and extras map are the builder's own objects. Each built request gets a new random requestId.
 * paths is created on first use, and retryCount and callback are transient, so serialization
 * leaves them out.
 */
package com.valdanor.pinduoduo.xlog.upload;

import android.text.format.DateUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.logupload.XlogUploadCallback;
import com.valdanor.pinduoduo.xlog.XlogUpload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class JsResponder {
    public final String tag;
    public final Set<String> dates;
    public final boolean compress;
    public final boolean deleteAfterUpload;
    @Nullable
    public final Map<String, String> extras;
    public final Set<String> excludes;
    public final XlogUpload.Scenes scene;
    public final String requestId;
    public final boolean verbose;
    /**
     * Whether a request with a failed file is kept to be sent again.
     */
    public final boolean needRetry;
    /**
     * Transient, so a request kept for a retry is stored without it.
     */
    @Nullable
    public final transient XlogUploadCallback callback;

    /**
     * Null until getPaths is first called.
     */
    public List<String> paths;
    /**
     * Transient, so it is not serialized and starts at 0 on each new instance.
     */
    public transient int retryCount = 0;
    public int uploadCount = 0;

    public JsResponder(@NonNull Builder builder) {
        this.tag = builder.tag;
        this.dates = builder.dates;
        this.compress = builder.compress;
        this.deleteAfterUpload = builder.deleteAfterUpload;
        this.extras = builder.extras;
        this.excludes = builder.excludes;
        this.scene = builder.scene;
        System.currentTimeMillis();
        // A new random identifier for every build, even from the same builder.
        this.requestId = UUID.randomUUID().toString();
        this.verbose = builder.verbose;
        this.needRetry = builder.needRetry;
        this.callback = builder.callback;
    }

    /**
     * Creates the list on first call and then always returns that same list, so callers add paths
     * into it directly.
     */
    public List<String> getPaths() {
        if (paths == null) {
            paths = new ArrayList<>();
        }
        return paths;
    }

    public static final class Builder {
        public final String tag;
        /**
         * Defaults: COMMON scene, and compress, deleteAfterUpload, verbose and needRetry all true.
         */
        public XlogUpload.Scenes scene = XlogUpload.Scenes.COMMON;

        public boolean compress = true;

        public boolean deleteAfterUpload = true;
        public boolean verbose = true;
        public boolean needRetry = true;
        @Nullable
        public XlogUploadCallback callback;

        public Map<String, String> extras = new HashMap<>();
        public final Set<String> excludes = new HashSet<>();
        public final Set<String> dates = new HashSet<>();


        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * The log type asked for, sent with each file's report.
         */
        public JsResponder.Builder setType(String type) {
            extras.put("type", type);
            return this;
        }

        public JsResponder.Builder setForceUpload(boolean forceUpload) {
            // Stored as the text "true" or "false".
            extras.put("force_upload", String.valueOf(forceUpload));
            return this;
        }

        /**
         * Adds the day of the given time.
         */
        public JsResponder.Builder addDate(long time) {
            // With from equal to to, the first step past midnight already exceeds to, so exactly
            // one day is added.
            return addDateRange(time, time);
        }

        public JsResponder.Builder setCallback(@Nullable XlogUploadCallback callback) {
            this.callback = callback;
            return this;
        }

        public JsResponder.Builder needRetry(boolean needRetry) {
            this.needRetry = needRetry;
            return this;
        }

        public JsResponder build() {
            return new JsResponder(this);
        }

        public JsResponder.Builder addDateRange(long from, long to) {
            Gson gson = GsonHolder.gson;
            // An end before the start is clamped to the start, so only the start day is added.
            if (to < from) {
                to = from;
            }
            HashSet<String> set = new HashSet<>();
            String first = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(from));
            long time;
            try {
                // Parsing the formatted day back gives that day's local midnight, and the loop
                // steps from there.
                time = new SimpleDateFormat("yyyyMMdd").parse(first).getTime();
            } catch (Throwable e) {
                Logger.e("XlogUploadUtil", "makeDataList:error:%s", e.getMessage());
                // On a parse failure time stays 0, the loop is skipped and only the start day is
                // added.
                time = 0L;
            }
            set.add(first);
            // add one entry per day after the start day, up to the end time
            if (time != 0L) {
                while (true) {
                    // Steps one day. Example: a start at 20:00 and an end at 10:00
                    // two days later gives midnight plus one day and plus two days, both not after
                    // the end, so three entries.
                    time += DateUtils.DAY_IN_MILLIS;
                    if (time > to) {
                        break;
                    }
                    set.add(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(time)));
                }
            }
            // Added to the builder's set, so repeated or overlapping ranges collapse to one entry
            // per day.
            dates.addAll(set);
            return this;
        }
    }
}
