package com.valdanor.pinduoduo.apollo.cost;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.arch.foundation.Foundation;
import java.util.Objects;

/**
 * Wraps a cv string of 18 characters: index 3 marks the environment, 4 to 10 the app version, and
 * 10 onward the build.
 */
public class CvInfo {

    public final String cv;
    public String appVersion;
    public String build;

    public CvInfo(String cv) {
        // trim first
        if (cv != null) {
            this.cv = cv.trim();
        } else {
            // A null cv becomes "0", which fails the length check, so such an instance is never
            // valid.
            this.cv = "0";
        }
    }

    /**
     * true if length == 18, and env is matched (Prod/Test).
     * But the app version code in cv is not checked.
     *
     * @param cv input
     * @return true if cv is valid for current environment
     */
    public static boolean isValidForEnv(String cv) {
        // Must run before any substring call; shorter strings would throw in the slices below. A
        // null cv throws here.
        if (cv.length() != 18) {
            Logger.d("Apollo.CvParser", "Invalid cv. wrong length " + cv);
            return false;
        }
        boolean common = Foundation.instance().environment().isProd();
        // Index 3 must be "0" outside prod and anything else in prod, e.g. "abc0..." passes only
        // in a test environment.
        if ((common && Objects.equals(cv.substring(3, 4), "0")) || (!common && !Objects.equals(cv.substring(3, 4), "0"))) {
            Logger.i("Apollo.CvParser", "Invalid cv %s. InCompatible env, Cur prod is Prod? %s", cv, String.valueOf(common));
            return false;
        }
        return true;
    }

    /**
     * In addition to {@linkplain #isValidForEnv(String)},
     * this method checks whether the app version in cv equals to current version.
     *
     * @param cv input
     * @param checkVersion if ''false'' is passed, this method is equal to {@linkplain #isValidForEnv(String)}
     * @return true if cv is suitable for current app version
     */
    public static boolean isValidForApp(String cv, boolean checkVersion) {
        if (!isValidForEnv(cv)) {
            return false;
        }
        if (checkVersion) {
            // Compares the six characters at 4 to 10 with the formatted current version as plain
            // strings.
            boolean equal = Objects.equals(cv.substring(4, 10), ConfigUtils.getFormattedVersion());
            if (!equal) {
                Logger.i("Apollo.CvParser", "Invalid CV. app version not match. Cv:" + cv +"; appVer: "+ ConfigUtils.getFormattedVersion());
            }
            return equal;
        }
        return true;
    }

    public String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            // Cached on first call; throws for a cv shorter than 10 characters, such as the "0"
            // used for null.
            appVersion = cv.substring(4, 10);
        }
        return appVersion;
    }

    public final int parseIntSafe(String number) {
        if (TextUtils.isEmpty(number)) {
            return 0;
        }
        try {
            // Empty or non-numeric text yields 0, so a malformed version compares as the lowest.
            return Integer.parseInt(number);
        } catch (Throwable e) {
            Logger.e("Apollo.CvParser", "asInt error: " + number);
            return 0;
        }
    }

    public boolean isNewerThan(@NonNull CvInfo cvInfo) {
        int thizVer = parseIntSafe(this.getAppVersion());
        int thatVer = parseIntSafe(cvInfo.getAppVersion());

        // Version decides first; the build is compared only when versions are equal, and equal cvs
        // return false.
        if (thizVer > thatVer) {
            return true;
        }

        if (thizVer == thatVer) {
            int thizBuild = parseIntSafe(this.getBuild());
            int thatBuild = parseIntSafe(cvInfo.getBuild());
            if (thizBuild > thatBuild) {
                return true;
            }
        }
        return false;
    }

    public String getBuild() {
        if (TextUtils.isEmpty(build)) {
            build = cv.substring(10);
        }
        return build;
    }

    public boolean isValid() {
        return isValidForEnv(cv);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof CvInfo) {
            CvInfo cvInfo = (CvInfo) obj;
            // Equality and hashCode both use only the trimmed cv, ignoring the cached fields.
            return TextUtils.equals(this.cv, cvInfo.cv);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return this.cv.hashCode();
    }
}
