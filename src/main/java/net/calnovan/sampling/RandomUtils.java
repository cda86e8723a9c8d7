/*
 * Picks an index from a list of integer weights, with probability proportional to each weight. The
 * draw comes either from a SecureRandom, fresh on each call, or from an MD5 digest of an id, the
 * local day and a fixed salt. The digest result is cached per process in the sampling cache, so
 * repeat calls return the same bucket.
 */
package net.calnovan.sampling;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.cdn.config.CdnConfig;
import app.cdn.config.DefaultConfigProvider;
import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.codec.Md5Util;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RandomUtils {

    /**
     * One shared generator, reached through the holder singleton.
     */
    public final SecureRandom random = new SecureRandom();

    private RandomUtils() {
    }

    /**
     * Returns -1 for an empty list and an index otherwise. The weights must add up to a positive
     * sum, because both the modulo and nextInt throw when the sum is zero.
     */
    public int pickWeightedIndex(@NonNull List<Integer> weightList, boolean needEnableSession) {
        if (weightList.size() == 0) {
            return -1;
        } else {
            int weightSum = 0;
            int resultIndex = 0;
            for (Integer weight : weightList) {
                weightSum += weight;
            }
            int random;
            if (needEnableSession) {
                DefaultConfigProvider provider = (DefaultConfigProvider) CdnConfig.getProvider().getReader();
                String sessionId = DefaultConfigProvider.sessionId;
                if (TextUtils.isEmpty(sessionId)) {
                    // no pdd id yet: the value is seeded by the current time and cached for the process
                    ConcurrentHashMap<String, Integer> androidIdCache = SamplingCache.androidIdCache;
                    Integer cached = androidIdCache.get("cdn");
                    if (cached != null) {
                        random = cached;
                    } else {
                        provider = (DefaultConfigProvider) CdnConfig.getProvider().getReader();
                        String digest = Md5Util.md5((TextUtils.isEmpty(sessionId)
                                ? String.valueOf(System.currentTimeMillis()) : sessionId)
                                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "cdn");
                        if (TextUtils.isEmpty(digest)) {
                            random = -1;
                        } else {
                            // The remainder lies between -(weightSum-1) and weightSum-1, so abs
                            // maps it into [0, weightSum); for example, a sum of 100 and a
                            // remainder of -42 give 42.
                            random = Math.abs(digest.hashCode() % weightSum);
                            // Once this value is stored, later calls reuse it whatever weights
                            // they pass.
                            androidIdCache.put("cdn", random);
                            Logger.i("Cdn.SamplingUtil", "getRandomValueByAndroidId, salt: %s, randomValue: %d", "cdn",
                                    Integer.valueOf(random));
                        }
                    }
                } else {
                    ConcurrentHashMap<String, Integer> pddIdCache = SamplingCache.pddIdCache;
                    // Keyed only by the salt, so the first computed value stays for the life of
                    // the process, even after the day changes.
                    Integer cached = pddIdCache.get("cdn");
                    if (cached != null) {
                        random = cached;
                    } else {
                        String digest = Md5Util.md5(sessionId
                                + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()) + "cdn");
                        if (TextUtils.isEmpty(digest)) {
                            random = -1;
                        } else {
                            random = Math.abs(digest.hashCode() % weightSum);
                            pddIdCache.put("cdn", random);
                            Logger.i("Cdn.SamplingUtil", "getRandomValueByPddId, salt: %s, randomValue: %d", "cdn",
                                    Integer.valueOf(random));
                        }
                    }
                }
                // A failed digest falls back to 0, which lands in the first bucket with a positive
                // weight.
                if (random == -1) {
                    random = 0;
                }
            } else {
                random = nextRandomInt(weightSum);
            }

            // Walks cumulative ranges: weights [30, 70] give [0,30) for index 0 and [30,100) for
            // index 1, so a draw of 42 returns 1.
            for (int i = 0; i < weightList.size(); ++i) {
                int weight = weightList.get(i);
                resultIndex += weight;
                if (random >= resultIndex - weight && random < resultIndex) {
                    return i;
                }
            }

            // Reached only when no range contains the draw, such as when some weights are
            // negative.
            return 0;
        }
    }

    public int nextRandomInt(int upper) {
        return this.random.nextInt(upper);
    }

    public static class RandomHolder {
        public final static RandomUtils INSTANCE = new RandomUtils();
    }
}
