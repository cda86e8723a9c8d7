/*
 * Helpers for the Titan component that turn text handed over by the JNI layer into Java objects,
 * and do small tasks for callers elsewhere. Push data comes in as JSON whose payloads are Base64.
 * The two push converters decode it through the nested PushResponseItem and TitanPushProfileHelper
 * types into TitanPushBizInfo lists keyed by business type. Other helpers read business error
 * codes from response JSON, split serialized header strings, match API paths against "{0}"
 * templates, mask tokens for logs, and map exceptions and connection statuses to Titan constants.
 * The only shared state is the cached debug flag.
 */
package com.valdanor.basiccomponent.titan.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.valdanor.basiccomponent.titan.Titan;
import com.valdanor.basiccomponent.titan.api.TitanApiErrorCode;
import com.valdanor.basiccomponent.titan.api.exception.InvalidParamException;
import com.valdanor.basiccomponent.titan.api.exception.TitanApiException;
import com.valdanor.basiccomponent.titan.api.exception.TitanHasNotInitException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceNotReadyException;
import com.valdanor.basiccomponent.titan.api.exception.TitanServiceRemoteExeption;
import com.valdanor.basiccomponent.titan.jni.DataStructure.OriginTitanPushBizInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizInfo;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushBizList;
import com.valdanor.basiccomponent.titan.jni.DataStructure.TitanPushProfile;
import com.valdanor.basiccomponent.titan.push.TitanPushBinaryMessage;
import com.valdanor.basiccomponent.titan.push.TitanPushMessage;
import com.valdanor.core.log.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.valdanor.pinduoduo.foundation.json.JSONFormatUtils;

@Keep
public class TitanUtil {
    private static final String TAG = "TitanUtil";

    private static Pattern NUMBER_PATTERN = Pattern.compile("[+,-]?\\d\\d*");

    /**
     * Cache for isDebugBuild: null means not yet worked out, after that it holds the first answer
     * for the life of the process.
     */
    private static Boolean isDebug;

    public static TitanPushBinaryMessage TitanPushBizInfo2PushBinaryMessage(int bizType, TitanPushBizInfo titanPushBizInfo) {
        if (titanPushBizInfo == null) {
            return null;
        }

        // Builds the message from the raw payload bytes.
        return new TitanPushBinaryMessage(bizType, titanPushBizInfo.getSubType(), titanPushBizInfo.getMsgId(), titanPushBizInfo.getPayload());
    }

    public static TitanPushMessage TitanPushBizInfo2PushMessage(int bizType, TitanPushBizInfo titanPushBizInfo) {
        if (titanPushBizInfo == null) {
            return null;
        }

        // A null payload becomes an empty string. Otherwise the bytes are decoded with the
        // platform default charset.
        byte[] payloadArr = titanPushBizInfo.getPayload();

        return new TitanPushMessage(bizType, titanPushBizInfo.getSubType(), titanPushBizInfo.getMsgId(),
            payloadArr == null ? "" : new String(payloadArr));
    }

    /**
     * 检查api调用是否发生业务错误，返回错误码
     *
     * @param taskId  taskId
     * @param jsonStr jsonStr
     * @return 错误码
     */
    public static int checkBizError(long taskId, String jsonStr) {
        // Returns 0 when the text is empty, is not valid JSON, or has no non-zero error_code,
        // since a missing int field stays 0. Otherwise it logs and returns that code, so
        // {"error_code":40001} gives 40001.
        HttpError httpError = null;
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return 0;
            }
            httpError = new Gson().fromJson(jsonStr, HttpError.class);
        } catch (JsonSyntaxException ignored) {
        }
        if (httpError != null && httpError.error_code != 0) {
            Logger.i(TAG, "checkBizError json:%s, httpError:%s, taskId:%d", jsonStr, httpError.toString(), taskId);
            return httpError.error_code;
        }

        return 0;
    }

    /**
     * Splits entries on ";;;;" and then key from value on "::::", so "a::::1;;;;b::::2" gives
     * {a=1, b=2}. An entry that does not split into exactly two parts is logged and skipped. A
     * repeated key keeps its last value, and an empty input gives an empty map, never null.
     */
    public static HashMap<String, String> convertJniSerializeHeaderStrToMap(String headerStr) {
        HashMap<String, String> map = new HashMap<>();

        if (!TextUtils.isEmpty(headerStr)) {
            String[] headersArr = headerStr.split(";;;;");
            for (String header : headersArr) {
                String[] headerKV = header.split("::::");
                if (headerKV == null || headerKV.length != 2) {
                    Logger.w(TAG, " header split error, headerStr:%s", headerStr);
                    continue;
                }

                map.put(headerKV[0], headerKV[1]);
            }
        } else {
            Logger.i(TAG, "headerStr is empty");
        }
        return map;
    }

    @Nullable
    public static TitanPushProfile convertJniSerializePushProfileStrToPushProfile(String profileStr) {
        if (TextUtils.isEmpty(profileStr)) {
            return null;
        }

        TitanPushProfile titanPushProfile = null;
        try {
            TitanPushProfileHelper profileHelper = JSONFormatUtils.fromJson(profileStr, TitanPushProfileHelper.class);
            if (profileHelper != null) {
                titanPushProfile = new TitanPushProfile();
                titanPushProfile.cmd = profileHelper.cmd;
                titanPushProfile.err = profileHelper.err;
                titanPushProfile.rawSize = profileHelper.rawSize;
                titanPushProfile.msgCount = profileHelper.msgCount;
                titanPushProfile.uidCount = profileHelper.uidCount;
                titanPushProfile.titanIdCount = profileHelper.titanIdCount;
                titanPushProfile.groupDetailList = profileHelper.groupDetailList;
                titanPushProfile.bizType = profileHelper.bizType;

                if (!TextUtils.isEmpty(profileHelper.metaInfo)) {
                    // metainfo arrives Base64-encoded and is decoded to bytes and then to a string
                    // in the default charset. An empty value leaves the field unset.
                    titanPushProfile.metaInfo = new String(Base64.decode(profileHelper.metaInfo, Base64.NO_WRAP));
                }

                if (!TextUtils.isEmpty(profileHelper.ackMetaInfo)) {
                    titanPushProfile.ackMetaInfo = new String(Base64.decode(profileHelper.ackMetaInfo, Base64.NO_WRAP));
                }

                ArrayList<PushResponseItem> bizMap = profileHelper.bizMap;
                if (bizMap != null && !bizMap.isEmpty()) {
                    HashMap<Integer, TitanPushBizList> dataMap = new HashMap<>();
                    // Null items and items with a null list are skipped. When two items share a
                    // bizType, the later list replaces the earlier one in the map.
                    for (PushResponseItem item : profileHelper.bizMap) {
                        if (item == null || item.list == null) {
                            continue;
                        }

                        ArrayList<TitanPushBizInfo> titanParseList = new ArrayList<>();
                        for (OriginTitanPushBizInfo bizInfo : item.list) {
                            if (bizInfo == null) {
                                continue;
                            }
                            byte[] payloadArr = Base64.decode(bizInfo.getPayload(), Base64.NO_WRAP);
                            // The length stored with each entry is the decoded byte count, not the
                            // Base64 text length.
                            TitanPushBizInfo info = new TitanPushBizInfo(bizInfo.getMsgId(), payloadArr == null ? 0 : payloadArr.length, payloadArr, bizInfo.getOffset(), bizInfo.getSubType(), bizInfo.getTimestamp());
                            titanParseList.add(info);
                        }

                        dataMap.put(item.bizType, new TitanPushBizList(titanParseList));
                    }

                    titanPushProfile.bizMap = dataMap;
                }

                titanPushProfile.costTime = profileHelper.costTime;
            } else {
                Logger.w(TAG, "profileHelper is null");
            }
        } catch (Exception ex) {
            Logger.e(TAG, "convertJniSerializePushProfileStrToPushProfile e:%s", ex.toString());
        }

        return titanPushProfile;
    }

    /**
     * Items with a null list are skipped. Unlike the profile parser, this loop does not skip null
     * items. One throws inside the try, so the whole call returns null.
     */
    public static HashMap<Integer, TitanPushBizList> convertJniSerializePushToPushResp(String jsonStr) {
        // Returns null for empty input, for JSON that parses to null, or on any exception.
        // Otherwise it returns a map, which is empty when every item was skipped.
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            List<PushResponseItem> jsonInfos = new Gson().fromJson(jsonStr, new TypeToken<ArrayList<PushResponseItem>>() {
            }.getType());
            if (jsonInfos == null) {
                Logger.e(TAG, "json decode error, jsonStr:%s", jsonStr);
                return null;
            }

            HashMap<Integer, TitanPushBizList> dataMap = new HashMap<>();
            for (PushResponseItem item : jsonInfos) {
                if (item.list == null) {
                    continue;
                }
                ArrayList<TitanPushBizInfo> titanParseList = new ArrayList<>();
                for (OriginTitanPushBizInfo bizInfo : item.list) {
                    if (bizInfo == null) {
                        continue;
                    }

                    byte[] payloadArr = Base64.decode(bizInfo.getPayload(), Base64.NO_WRAP);
                    TitanPushBizInfo info = new TitanPushBizInfo(bizInfo.getMsgId(), payloadArr == null ? 0 : payloadArr.length, payloadArr, bizInfo.getOffset(), bizInfo.getSubType(), bizInfo.getTimestamp());
                    titanParseList.add(info);
                }
                dataMap.put(item.bizType, new TitanPushBizList(titanParseList));
            }

            return dataMap;
        } catch (Exception ex) {
            Logger.e(TAG, "convertJniSerializePushToPushResp e:%s", ex.toString());
        }

        return null;
    }

    /**
     * An exact entry in the list wins first. Otherwise each pattern containing "{0}" is tried,
     * with the placeholder standing for one or more characters other than '/'. For example
     * "/api/user/{0}/info" matches "/api/user/42/info" but not "/api/user/4/2/info". Unlike the
     * UrlUtils version, errors thrown here reach the caller.
     */
    public static boolean isApiMatch(String input, List<String> patternList) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        if (patternList == null || patternList.isEmpty()) {
            return false;
        }

        if (patternList.contains(input)) {
            return true;
        } else {
            for (String pattern : patternList) {
                if (pattern.contains("{0}")) {
                    int zeroIndex = pattern.indexOf('{');
                    if (zeroIndex == -1) {
                        Logger.e(TAG, "parse pattern error， pattern:%s", pattern);
                        continue;
                    }

                    String prefix = pattern.substring(0, zeroIndex);
                    // The literal text before the first '{' is checked cheaply first, so a regex
                    // is compiled only for patterns whose prefix fits.
                    if (input.startsWith(prefix)) {
                        // The whole input must match, because of the ^...$ anchors. Every "{0}" in
                        // the pattern is replaced, not just the first.
                        String newPattern = "^" + pattern.replace("{0}", "([^/]+?)") + "$";
                        Pattern p = Pattern.compile(newPattern);
                        Matcher matcher = p.matcher(input);
                        if (matcher.matches()) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Reads the static DEBUG field of <package>.BuildConfig by reflection, using the context's
     * package name. A null context or any failure, such as the class not being found, caches
     * false. The first call decides the result, and later calls return it whatever context they
     * pass.
     */
    public static boolean isDebugBuild(Context ctx) {
        if (isDebug == null) {
            try {
                if (ctx != null) {
                    Class<?> clazz = Class.forName(ctx.getPackageName() + ".BuildConfig");
                    Field field = clazz.getField("DEBUG");
                    field.setAccessible(true);
                    isDebug = field.getBoolean(null);
                } else {
                    isDebug = false;
                }
            } catch (Throwable ignored) {
                isDebug = false;
            }
        }

        if (isDebug != null) {
            return isDebug;
        }
        return false;
    }

    /**
     * Returns def for null or empty text and for text that is not a valid int, so ("12", 0) gives
     * 12 and ("1.5", 7) gives 7.
     */
    public static int parseInt(String str, int def) {
        int result = def;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Integer.parseInt(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static long parseLong(String str, long def) {
        long result = def;
        if (!TextUtils.isEmpty(str)) {
            try {
                result = Long.parseLong(str);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Removes in place from itemList every element that fullItemList contains, and leaves
     * fullItemList unchanged. itemList's iterator must support remove(). Nothing happens if either
     * argument is null.
     */
    public static <E> void removeDuplicate(Collection<E> fullItemList, Collection<E> itemList) {
        if (fullItemList == null || itemList == null) {
            return;
        }

        Iterator<E> iterator = itemList.iterator();
        while (iterator.hasNext()) {
            E item = iterator.next();
            if (fullItemList.contains(item)) {
                iterator.remove();
            }
        }
    }

    /**
     * The instanceof checks run in order, so an exception type that extends more than one of these
     * classes gets the code of the first check that fits. Any other type is logged with its stack
     * trace and mapped to the unrecognized code.
     */
    public static int titanApiExceptionToErrorCode(@NonNull TitanApiException ex) {
        if (ex instanceof InvalidParamException) {
            return TitanApiErrorCode.TITAN_INVALID_REQ_PARAM.getValue();
        } else if (ex instanceof TitanServiceNotReadyException) {
            return TitanApiErrorCode.TITAN_SERVICE_NOT_READY.getValue();
        } else if (ex instanceof TitanServiceRemoteExeption) {
            return TitanApiErrorCode.TITAN_SERVICE_REMOTE_EXCEPTION.getValue();
        } else if (ex instanceof TitanHasNotInitException) {
            return TitanApiErrorCode.TITAN_API_TITAN_HAS_NOT_INIT.getValue();
        } else {
            Logger.e(TAG, "unrecongnized TitanApiException ex:%s", ex == null ? "null" : Log.getStackTraceString(ex));
            return TitanApiErrorCode.TITAN_UNRECONGNIZED_EXCEPTION.getValue();
        }
    }

    @NonNull
    public static String transformAccessTokenToPrint(String accessToken) {
        if (TextUtils.isEmpty(accessToken)) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // Shows the first and last thirds (rounded down) and replaces the middle with its length.
        // For a token of 10 characters the segment is 3 and the hidden part is 4, giving
        // "abc**4**hij". A token of 1 or 2 characters shows only "**1**" or "**2**".
        int segmentLength = accessToken.length() / 3;
        int starLength = accessToken.length() - 2 * segmentLength;

        if (starLength <= 0) {
            Logger.e(TAG, "transformAccessTokenToPrint starLen:%d", starLength);
            return "error";
        }

        if (segmentLength > 0) {
            sb.append(accessToken.substring(0, segmentLength));
        }

        sb.append("**" + (accessToken.length() - 2 * segmentLength) + "**")
                .append(accessToken.substring(accessToken.length() - segmentLength, accessToken.length()));

        return sb.toString();
    }

    /**
     * Removes duplicates in place and keeps the first occurrence of each element in its original
     * order, so [a, b, a, c] becomes [a, b, c]. The same list is returned, so it must support
     * clear and addAll. Equality follows equals and hashCode.
     */
    public static <E> List<E> removeDuplicate(List<E> list) {
        if (list == null) {
            return null;
        }

        Set<E> set = new LinkedHashSet<E>();
        set.addAll(list);

        list.clear();
        list.addAll(set);

        return list;
    }

    /**
     * The native codes -1, 0, 2, 3, 5 and 6 map to the not-connected constant, and 4 maps to
     * connected. Any other value, such as 1, is returned unchanged.
     */
    public static int parseConnectStatus(int status) {
        switch (status) {
            case -1:
            case 0:
            case 2:
            case 3:
                status = Titan.LONGLINK_STATUS_NO_CONNECTED;
                break;
            case 4:
                status = Titan.LONGLINK_STATUS_CONNECTED;
                break;
            case 5:
            case 6:
                status = Titan.LONGLINK_STATUS_NO_CONNECTED;
                break;
        }
        return status;
    }

    /**
     * One JSON element of the push list: a business type and its entries, whose payloads are still
     * Base64 text.
     */
    @Keep
    public static class PushResponseItem {
        @SerializedName("biz_type")
        public int bizType;

        @SerializedName("list")
        @Nullable
        public ArrayList<OriginTitanPushBizInfo> list;
    }

    /**
     * Gson-readable form of the push profile JSON. It differs from TitanPushProfile in that
     * metainfo and ack_meta_info are Base64 strings, and biz_map is a list that the converter
     * turns into a map keyed by type.
     */
    @Keep
    public static class TitanPushProfileHelper {
        @SerializedName("cmd")
        public int cmd;

        //错误码
        @SerializedName("err")
        public int err;

        //原始大小
        @SerializedName("raw_size")
        public int rawSize;

        //推送消息个数
        @SerializedName("msg_count")
        public int msgCount;

        //uid个数
        @SerializedName("uid_count")
        public int uidCount;

        //Titan Id个数
        @SerializedName("titanid_count")
        public int titanIdCount;

        @SerializedName("group_detail_list")
        @Nullable
        public ArrayList<TitanPushProfile.TitanPushGroupDetailItem> groupDetailList;

        @SerializedName("metainfo")
        @Nullable
        public String metaInfo;

        @SerializedName("ack_meta_info")
        @Nullable
        public String ackMetaInfo;

        @SerializedName("biz_type")
        public int bizType;

        @SerializedName("biz_map")
        @Nullable
        public ArrayList<PushResponseItem> bizMap;

        /**
         * 推送耗时
         */
        @SerializedName("cost_time")
        public long costTime;
    }

    /**
     * Target for checkBizError's Gson parse. Only error_code affects the result, and the other
     * fields appear only in the log text.
     */
    public class HttpError {
        public int error_code;
        public String error_msg;
        public int error_sec;

        private HttpError() {
        }

        @Override
        public String toString() {
            return "HttpError{" +
                    "error_code=" + error_code +
                    ", error_msg='" + error_msg + '\'' +
                    ", error_sec=" + error_sec +
                    '}';
        }
    }
}
