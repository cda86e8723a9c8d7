/*
 * Turns a JSON array of configuration entries into ConfigEntity objects, each holding a list of
 * rules, an optional regex rule and a behavior. parseUrlRewriteConfig walks the array and hands
 * each section to parseRegexRule, parseRule and parseBehavior, which use parseQuery for key/value
 * lists; each starts from an empty model and copies only the keys present. Absent keys leave
 * fields null, false or 0, and present but empty arrays also give null lists. Any exception while
 * parsing discards every entry, so callers receive either the full list or an empty one.
 */
package com.valdanor.router.risk;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
配置为 JSON 数组: [{ConfigEntity}, {ConfigEntity}, ...]

ConfigEntity 字段:
| regex_rule | {RegexRule} |
| rules | [{Rule}, {Rule}, ...] |
| behaviors | {Behavior} |

Rule 字段:
| ab | str |
| scheme | [string, string...]，为空忽略 |
| host | [string, string...]，为空忽略 |
| path | [string, string...]，为空忽略 |
| query | [{Query}, {Query}, ...] |
| exclude_query | [{Query}, {Query}, ...] |
| min_v | str |
| max_v | str |
| exp | str |
| value | str |

Query 字段:
| key | str |
| value | str |
| just_match_key_exist | int |

Behavior 字段:
| type | str |
| scheme | str |
| host | str |
| path | str |
| query | [{Query}, {Query}, ...] |

RegexRule 字段:
| use_regex_match | boolean |
| regex_content | str |
| regex_exp | str |
| regex_exp_value | str |
| regex_min_v | str |
| regex_max_v | str |
*/

/**
 * 风险路由拦截配置解析
 */
public class RiskUrlInterceptConfigParser {

    /**
     * 규칙 모델
     */
    public static class Rule {
        /**
         * Non-empty strings from the JSON "scheme" array; null when the key is missing, not an
         * array, or an empty array, but an array of only empty strings gives an empty list.
         */
        @Nullable
        public List<String> schemeList;
        /**
         * Built from "host" the same way as schemeList.
         */
        @Nullable
        public List<String> hostList;
        /**
         * Built from "path" the same way as schemeList.
         */
        @Nullable
        public List<String> pathList;
        /**
         * One Query per element of "query", in order; an element that is not an object becomes an
         * empty Query instead of being skipped.
         */
        @Nullable
        public List<Query> queryList;
        /**
         * Parsed from "exclude_query" exactly like queryList, with the same null cases.
         */
        @Nullable
        public List<Query> excludeQueryList;

        /**
         * Raw "min_v" and "max_v" text; no version comparison or format check happens in this
         * parser.
         */
        @Nullable
        public String minVersion;
        @Nullable
        public String maxVersion;

        /**
         * Like the other string fields, read with optString, so a numeric or boolean JSON value
         * arrives as its text form.
         */
        @Nullable
        public String ab;
        @Nullable
        public String exp;
        @Nullable
        public String value;
    }

    /**
     * 키 값 쌍 모델
     */
    public static class Query {
        /**
         * Stays null when "key" is absent; an explicit empty string is kept as an empty string.
         */
        @Nullable
        public String key;
        @Nullable
        public String value;
        /**
         * Read with optInt, so it is 0 when the key is absent or its value cannot be read as a
         * number.
         */
        public int justMatchKeyExist;
    }

    /*** 동작 모델 */
    public static class Behavior {
        /**
         * Filled from the "type" key, independently of the location fields below.
         */
        @Nullable
        public String type;

        @Nullable
        public String scheme;
        @Nullable
        public String host;
        @Nullable
        public String path;
        /**
         * Same null and element rules as Rule.queryList.
         */
        @Nullable
        public List<Query> queryList;
    }

    /**
     * 정규 표현식 규칙 모델
     */
    public static class RegexRule {
        /**
         * Stays false unless "use_regex_match" is present and reads as true.
         */
        public boolean useRegexMatch;
        @Nullable
        public String regexContent;
        @Nullable
        public String regexExp;
        @Nullable
        public String regexExpValue;
        @Nullable
        public String regexMinV;
        @Nullable
        public String regexMaxV;
    }

    /**
     * 설정 항목 전체 모델
     */
    public static class ConfigEntity {
        /**
         * Null when the entry has no "regex_rule" key; if the key holds a non-object value, an
         * all-default RegexRule is stored instead.
         */
        @Nullable
        public RegexRule regexRule;
        @Nullable
        public List<Rule> ruleList;
        /**
         * Read from the "behaviors" key; a non-object value there still gives an empty Behavior.
         */
        @Nullable
        public Behavior behavior;

        @NonNull
        @Override
        public String toString() {
            // Summarises only the rule count, e.g. "rules: size=2", and prints 0 for a null list.
            return new StringBuilder("rules: size=").append(ruleList == null ? 0 : ruleList.size()).toString();
        }
    }

    // [{ConfigEntity}, {ConfigEntity}, ...]JSON
    @NonNull
    public static List<ConfigEntity> parseUrlRewriteConfig(@Nullable String configString) {
        // Returned on every path, so callers never receive null, only a possibly empty list.
        List<ConfigEntity> configEntityList = new ArrayList<>();
        // Null and the empty string both yield an empty list.
        if (TextUtils.isEmpty(configString)) {
            return configEntityList;
        }

        try {
            // Malformed text throws here and is handled by the catch below.
            JSONArray configContents = new JSONArray(configString);
            if (configContents.length() == 0) {
                return configEntityList;
            }

            // For [{"rules":[{"host":["a",""]}],"behaviors":{"type":"t"}}] this yields one entity
            // whose ruleList holds one Rule with hostList ["a"], whose behavior has type "t", and
            // whose regexRule stays null.
            for (int i = 0; i < configContents.length(); i++) {
                JSONObject configEntityJson = configContents.optJSONObject(i);
                // Elements that are not objects, such as numbers or nested arrays, are skipped and
                // produce no entity.
                if (configEntityJson == null) {
                    continue;
                }
                ConfigEntity configEntity = new ConfigEntity();
                if (configEntityJson.has("regex_rule")) {
                    configEntity.regexRule = parseRegexRule(configEntityJson.optJSONObject("regex_rule"));
                }
                if (configEntityJson.has("rules")) {
                    // rule 配置
                    // {Rule}
                    JSONArray ruleContents = configEntityJson.optJSONArray("rules");
                    if (ruleContents == null || ruleContents.length() == 0) {
                        configEntity.ruleList = null;
                    } else {
                        List<Rule> ruleList = new ArrayList<>();

                        for (int j = 0; j < ruleContents.length(); j++) {
                            // A non-object element reaches parseRule as null and is kept as an
                            // empty Rule.
                            ruleList.add(parseRule(ruleContents.optJSONObject(j)));
                        }
                        configEntity.ruleList = ruleList;
                    }
                }
                if (configEntityJson.has("behaviors")) {
                    configEntity.behavior = parseBehavior(configEntityJson.optJSONObject("behaviors"));
                }
                // Added even if it carried none of the three keys, leaving an entity whose fields
                // are all null.
                configEntityList.add(configEntity);
            }
        } catch (Throwable ignored) {
            // Entries already collected are dropped, so a failure yields an empty list rather than
            // a partial one.
            configEntityList.clear();
        }

        return configEntityList;
    }

    @NonNull
    private static RegexRule parseRegexRule(@Nullable JSONObject regexRuleJson) {
        RegexRule regexRule = new RegexRule();
        // A missing or non-object regex_rule still produces a default RegexRule.
        if (regexRuleJson == null) {
            return regexRule;
        }
        if (regexRuleJson.has("use_regex_match")) {
            regexRule.useRegexMatch = regexRuleJson.optBoolean("use_regex_match");
        }
        if (regexRuleJson.has("regex_content")) {
            regexRule.regexContent = regexRuleJson.optString("regex_content");
        }
        if (regexRuleJson.has("regex_exp")) {
            regexRule.regexExp = regexRuleJson.optString("regex_exp");
        }
        if (regexRuleJson.has("regex_exp_value")) {
            regexRule.regexExpValue = regexRuleJson.optString("regex_exp_value");
        }
        if (regexRuleJson.has("regex_min_v")) {
            regexRule.regexMinV = regexRuleJson.optString("regex_min_v");
        }
        if (regexRuleJson.has("regex_max_v")) {
            regexRule.regexMaxV = regexRuleJson.optString("regex_max_v");
        }
        return regexRule;
    }

    @NonNull
    private static Rule parseRule(@Nullable JSONObject ruleJson) {
        Rule rule = new Rule();
        // Null input gives a Rule with every field unset.
        if (ruleJson == null) {
            return rule;
        }
        if (ruleJson.has("ab")) {
            rule.ab = ruleJson.optString("ab");
        }
        if (ruleJson.has("scheme")) {
            JSONArray schemeArr = ruleJson.optJSONArray("scheme");
            // A present key whose value is null, not an array, or empty leaves the list null.
            if (schemeArr == null || schemeArr.length() == 0) {
                rule.schemeList = null;
            } else {
                List<String> tmpList = new ArrayList<>();
                for (int i = 0; i < schemeArr.length(); i++) {
                    String scheme = schemeArr.optString(i);
                    // Empty strings are filtered out.
                    if (!TextUtils.isEmpty(scheme)) {
                        tmpList.add(scheme);
                    }
                }
                rule.schemeList = tmpList;
            }
        }
        if (ruleJson.has("host")) {
            JSONArray hostArr = ruleJson.optJSONArray("host");
            if (hostArr == null || hostArr.length() == 0) {
                rule.hostList = null;
            } else {
                List<String> tmpList = new ArrayList<>();
                for (int i = 0; i < hostArr.length(); i++) {
                    String host = hostArr.optString(i);
                    if (!TextUtils.isEmpty(host)) {
                        tmpList.add(host);
                    }
                }
                rule.hostList = tmpList;
            }
        }
        if (ruleJson.has("path")) {
            JSONArray pathArr = ruleJson.optJSONArray("path");
            if (pathArr == null || pathArr.length() == 0) {
                rule.pathList = null;
            } else {
                List<String> tmpList = new ArrayList<>();
                for (int i = 0; i < pathArr.length(); i++) {
                    if (!TextUtils.isEmpty(pathArr.optString(i))) {
                        tmpList.add(pathArr.optString(i));
                    }
                }
                rule.pathList = tmpList;
            }
        }
        if (ruleJson.has("query")) {
            // {Query}
            JSONArray queryArr = ruleJson.optJSONArray("query");
            if (queryArr == null || queryArr.length() == 0) {
                rule.queryList = null;
            } else {
                List<Query> tmpList = new ArrayList<>();

                for (int i = 0; i < queryArr.length(); i++) {
                    // parseQuery turns a null element into an empty Query, so the list length
                    // always equals the array length.
                    tmpList.add(parseQuery(queryArr.optJSONObject(i)));
                }
                rule.queryList = tmpList;
            }
        }
        if (ruleJson.has("exclude_query")) {
            // {Query}
            JSONArray excludeQueryArr = ruleJson.optJSONArray("exclude_query");
            if (excludeQueryArr == null || excludeQueryArr.length() == 0) {
                rule.excludeQueryList = null;
            } else {
                List<Query> excludeQueryList = new ArrayList<>();

                for (int i = 0; i < excludeQueryArr.length(); i++) {
                    excludeQueryList.add(parseQuery(excludeQueryArr.optJSONObject(i)));
                }
                rule.excludeQueryList = excludeQueryList;
            }
        }
        // 版本范围
        if (ruleJson.has("min_v")) {
            rule.minVersion = ruleJson.optString("min_v");
        }
        if (ruleJson.has("max_v")) {
            rule.maxVersion = ruleJson.optString("max_v");
        }
        // exp
        if (ruleJson.has("exp")) {
            rule.exp = ruleJson.optString("exp");
        }
        if (ruleJson.has("value")) {
            rule.value = ruleJson.optString("value");
        }
        return rule;
    }

    @NonNull
    private static Query parseQuery(@Nullable JSONObject queryJson) {
        Query query = new Query();
        // A null element yields a Query with null key and value and a 0 flag.
        if (queryJson == null) {
            return query;
        }
        if (queryJson.has("key")) {
            query.key = queryJson.optString("key");
        }
        if (queryJson.has("value")) {
            query.value = queryJson.optString("value");
        }
        if (queryJson.has("just_match_key_exist")) {
            query.justMatchKeyExist = queryJson.optInt("just_match_key_exist");
        }
        return query;
    }

    @NonNull
    private static Behavior parseBehavior(@Nullable JSONObject behaviorJson) {
        Behavior behavior = new Behavior();
        // Null input returns a Behavior with all fields unset.
        if (behaviorJson == null) {
            return behavior;
        }
        if (behaviorJson.has("scheme")) {
            behavior.scheme = behaviorJson.optString("scheme");
        }
        if (behaviorJson.has("host")) {
            behavior.host = behaviorJson.optString("host");
        }
        if (behaviorJson.has("path")) {
            behavior.path = behaviorJson.optString("path");
        }
        if (behaviorJson.has("query")) {
            JSONArray queryArr = behaviorJson.optJSONArray("query");
            if (queryArr == null || queryArr.length() == 0) {
                behavior.queryList = null;
            } else {
                List<Query> tmpList = new ArrayList<>();

                for (int i = 0; i < queryArr.length(); i++) {
                    tmpList.add(parseQuery(queryArr.optJSONObject(i)));
                }
                behavior.queryList = tmpList;
            }
        }
        if (behaviorJson.has("type")) {
            behavior.type = behaviorJson.optString("type");
        }
        return behavior;
    }
}
