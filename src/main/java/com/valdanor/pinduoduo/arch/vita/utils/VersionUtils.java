package com.valdanor.pinduoduo.arch.vita.utils;

import android.text.TextUtils;

import com.valdanor.pinduoduo.arch.vita.context.VitaContext;

public class VersionUtils {

    /**
     * app version >= lowerBound && app version <= upperBound
     *
     * @param testLowerAppVersion lowerBound
     * @param testUpperAppVersion upperBound
     * @return boolean
     */
    public static boolean isHitAppVersion(String testLowerAppVersion, String testUpperAppVersion) {
        // The running app's version, as vita's requests send it, is compared with each bound.
        String appVersion = VitaContext.getVitaProvider().provideAppInfoProvider().appVersion();
        boolean hitLowerBound = TextUtils.equals(testLowerAppVersion, "-\u221e") || VersionUtils.leftLargerOrEqualRightVersion(appVersion, testLowerAppVersion);
        boolean hitUpperBound = TextUtils.equals(testUpperAppVersion, "+\u221e") || VersionUtils.leftLargerOrEqualRightVersion(testUpperAppVersion, appVersion);
        return hitLowerBound && hitUpperBound;
    }

    /**
     * check rightVersion is larger than leftVersion
     *
     * @param leftVersion  leftVersion
     * @param rightVersion rightVersion
     * @return rightVersion is larger than leftVersion
     */
    public static boolean isRightLarger(String leftVersion, String rightVersion) {
        // Empty left with non-empty right counts as right larger; both empty, or only right empty,
        // gives false below.
        if (TextUtils.isEmpty(leftVersion) && !TextUtils.isEmpty(rightVersion)) {
            return true;
        }

        if (TextUtils.isEmpty(leftVersion) || TextUtils.isEmpty(rightVersion)) {
            return false;
        }

        if (TextUtils.equals(leftVersion, rightVersion)) {
            return false;
        }

        // Missing segments count as 0, so "1.2" and "1.2.0" compare equal; a non-numeric segment
        // throws NumberFormatException to the caller.
        String[] rightVersions = rightVersion.split("\\.");
        String[] leftVersions = leftVersion.split("\\.");
        // The bound is the string length, not the segment count; it is always at least as large,
        // and the extra rounds compare 0 with 0 until the loop ends.
        int checkLength = Math.max(leftVersion.length(), rightVersion.length());
        for (int index = 0; index < checkLength; index++) {
            int right = 0, left = 0;
            if (index < rightVersions.length) {
                right = Integer.parseInt(rightVersions[index]);
            }
            if (index < leftVersions.length) {
                left = Integer.parseInt(leftVersions[index]);
            }
            if (right != left) {
                // The first differing segment decides, compared as integers: "1.10" is larger than
                // "1.9".
                return right > left;
            }
        }
        return false;
    }

    /**
     * 版本比较
     * left < right true
     * left > right false
     * left == right false
     *
     * @param leftVersion  左版本
     * @param rightVersion 右版本
     * @return 右版本更大
     * @deprecated 请使用 {@link #isRightLarger(String, String)}
     */
    @Deprecated
    public static boolean largerVersion(String leftVersion, String rightVersion) {
        return isRightLarger(leftVersion, rightVersion);
    }

    /**
     * @param leftVersion  version
     * @param rightVersion version
     * @return left >= right
     */
    public static boolean leftLargerOrEqualRightVersion(String leftVersion, String rightVersion) {
        // Equal strings, including two nulls or two empty ones, count as equal before any parsing.
        if (TextUtils.equals(rightVersion, leftVersion)) {
            return true;
        }
        return leftLargerRightVersion(leftVersion, rightVersion);
    }

    public static boolean leftLargerRightVersion(String leftVersion, String rightVersion) {
        // An empty left is never larger, even when right is also empty.
        if (TextUtils.isEmpty(leftVersion)) {
            return false;
        }

        if (TextUtils.isEmpty(rightVersion)) {
            return true;
        }
        String[] rightVersions = rightVersion.split("\\.");
        String[] leftVersions = leftVersion.split("\\.");
        // As in isRightLarger, padding segments count as 0 and a non-numeric segment throws.
        int checkLength = Math.max(rightVersion.length(), leftVersion.length());
        for (int index = 0; index < checkLength; index++) {
            int right = 0, left = 0;
            if (index < rightVersions.length) {
                right = Integer.parseInt(rightVersions[index]);
            }
            if (index < leftVersions.length) {
                left = Integer.parseInt(leftVersions[index]);
            }
            if (right != left) {
                return left > right;
            }
        }
        return false;
    }
}
