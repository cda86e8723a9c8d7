/*
 * Tests URLs against regexes taken from remote config. matchRegex rejects empty inputs and
 * patterns longer than 256 characters, then gets a Pattern from a shared cache that stores failed
 * compilations as a sentinel too, so a string is not compiled again once its result is cached. A
 * hit is any substring match found by find, so an unanchored pattern matches anywhere in the URL.
 */
package com.valdanor.router.risk;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 风险 URL 正则匹配工具，提供编译缓存与正则长度校验
 */
public final class RiskUrlRegexMatchUtils {

    private static final String TAG = "RiskUrlRegexMatchUtils";

    /**
     * 单条正则允许的最大长度，超出则不进行匹配
     */
    private static final int MAX_REGEX_LENGTH = 256;

    /**
     * 正则编译缓存，key 为正则字符串，value 为编译后的 Pattern
     */
    private static final Map<String, Pattern> sRegexCache = new ConcurrentHashMap<>();

    /**
     * 非法正则的占位 Pattern，用于缓存非法正则以避免重复编译失败
     */
    private static final Pattern INVALID_PATTERN = Pattern.compile("^$");

    private RiskUrlRegexMatchUtils() {
    }

    /**
     * 从缓存中获取 Pattern，若未命中则编译并加入缓存；非法正则返回 null
     *
     * @param regex 非空正则字符串
     * @return 编译后的 Pattern，非法正则时返回 null
     */
    private static @Nullable Pattern getOrCompilePattern(@NonNull String regex) {
        Pattern pattern = sRegexCache.get(regex);
        if (pattern != null) {
            // The sentinel is compared by identity, so a config regex "^$" compiles to a separate
            // Pattern object and still matches normally.
            return pattern == INVALID_PATTERN ? null : pattern;
        }
        try {
            pattern = Pattern.compile(regex);
            sRegexCache.put(regex, pattern);
            return pattern;
        } catch (PatternSyntaxException e) {
            Logger.e(TAG, "invalid regex from server: %s", regex);
            sRegexCache.put(regex, INVALID_PATTERN);
            return null;
        }
    }

    /**
     * 判断给定 URL 是否命中正则表达式
     *
     * @param url   原始 URL，为空时返回 false
     * @param regex 正则表达式字符串，为空或长度超过 {@link #MAX_REGEX_LENGTH} 时返回 false
     * @return 是否命中
     */
    public static boolean matchRegex(@Nullable String url, @Nullable String regex) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(regex)) {
            return false;
        }
        if (regex.length() > MAX_REGEX_LENGTH) {
            Logger.e(TAG, "regex too long [%d], skip", regex.length());
            return false;
        }
        Pattern pattern = getOrCompilePattern(regex);
        if (pattern == null) {
            return false;
        }
        // Runtime exceptions thrown during matching are logged and count as no match.
        try {
            Matcher matcher = pattern.matcher(url);
            return matcher.find();
        } catch (Exception ex) {
            Logger.e(TAG, ex);
        }
        return false;
    }
}
