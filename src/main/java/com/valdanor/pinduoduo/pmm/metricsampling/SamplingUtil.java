/*
 * Turns a salt into a stable value in [0, 10000), so sampling decisions repeat for the same inputs
 * within a period. The salt is built from the process or user id, a formatted date and an optional
 * key. The value comes from an MD5 digest and is cached per complete salt.
 */
package com.valdanor.pinduoduo.pmm.metricsampling;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.codec.Md5Util;
import com.valdanor.pinduoduo.report.PmmReporter;
import com.valdanor.pinduoduo.foundation.util.TimeUtils;

import app.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 采样策略工具类
 */
public class SamplingUtil {
    /**
     * Keyed by the complete salt string, and only successful digests are stored.
     */
    public static final ConcurrentHashMap<String, Integer> randomValueCache = new ConcurrentHashMap<>();
    /**
     * Fallback salt, new for each process, used when the chosen id is empty.
     */
    public static final String processId = UUID.randomUUID().toString();

    public static String formatDate(@NonNull String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(TimeUtils.getOffsetTime()));
    }

    /**
     * 由uid或pid结合日期，返回[0, 10000)的随机数
     *
     * @param saltKey      可选的盐
     * @param saltType     盐值类型: pid、uid、uid&pid
     * @param saltDateType 日期盐值: $EMPTY、$HOUR、$DAY、$WEEK
     * @return 随机数
     */
    public static int getTenThousandRandomValue(String saltKey, String saltType, String saltDateType) {
        // pid、uid
        String salt = PmmReporter.getInstance().getPid();
        String uid = PmmReporter.getInstance().getCallback().getUid();
        // && binds tighter than ||, so "uid" always switches to the uid, even an empty one.
        // "uid&pid" switches only when the uid is non-empty.
        if ("uid".equals(saltType) || "uid&pid".equals(saltType) && !TextUtils.isEmpty(uid)) {
            salt = uid;
        }
        if (TextUtils.isEmpty(salt)) {
            salt = processId;
        }

        // 日期
        String date = "";
        try {
            // Empty or unknown date types use the day format, and "$EMPTY" leaves the date empty.
            // Any formatting failure is ignored, and the date stays empty.
            if (TextUtils.isEmpty(saltDateType)) {
                date = formatDate("yyyy-MM-dd");
            } else {
                switch (saltDateType) {
                    case "$HOUR":
                        date = formatDate("yyyy-MM-dd-HH");
                        break;
                    case "$WEEK":
                        date = formatDate("yyyy-MM-WW");
                        break;
                    case "$EMPTY":
                        break;
                    case "$DAY":
                    default:
                        date = formatDate("yyyy-MM-dd");
                        break;
                }
            }
        } catch (Throwable ignored) {

        }

        String completeSalt = salt;
        // Without a salt key the result is "salt#date"; with one it is "salt#date#key", for
        // example "<pid>#<day>#global" for the global stage.
        if (TextUtils.isEmpty(saltKey)) {
            completeSalt = StringHelper.concatThree(salt, "#", date);
        } else {
            completeSalt += "#" + date + "#" + saltKey;
        }

        // If the digest is empty or throws, 0 is returned and not cached, and 0 passes any
        // positive rate in the check value < rate.
        int tenThousandRandomValue = 0;
        try {
            Integer cacheValue = randomValueCache.get(completeSalt);
            if (cacheValue != null) {
                tenThousandRandomValue = cacheValue;
            } else {
                String md5Str = Md5Util.md5(completeSalt.toUpperCase());
                if (!TextUtils.isEmpty(md5Str)) {
                    // hashCode() % 10000 lies in (-10000, 10000), so Math.abs gives [0, 9999].
                    // Salts are upper-cased before hashing, so salts that differ only in case
                    // share a value.
                    tenThousandRandomValue = Math.abs(md5Str.hashCode() % 10000);
                    randomValueCache.put(completeSalt, tenThousandRandomValue);
                    Logger.i("PddReport.SamplingUtil", "getRandomValueFromCache, salt: %s, randomValue: %d", completeSalt, tenThousandRandomValue);
                }
            }
        } catch (Throwable e) {
            Logger.w("PddReport.SamplingUtil", "getRandomValueFromCache throw " + e.toString());
        }

        Logger.v("PddReport.SamplingUtil", "getTenThousandRandomValue, completeSalt:%s, tenThousandRandomValue:%d", completeSalt, tenThousandRandomValue);
        return tenThousandRandomValue;
    }

}
