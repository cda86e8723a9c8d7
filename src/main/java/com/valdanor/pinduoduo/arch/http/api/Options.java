/*
 * Carries per-request HTTP settings and validates two of them. The full constructor copies the
 * extension map into its own concurrent map, keeps the shard pair only when both halves are
 * non-empty, and routes the host-to-IP map through setPreResolveIps. clone reuses that
 * constructor, so a clone gets its own extension map and a freshly filtered IP map.
 * setPreResolveIps keeps only hosts with a non-empty key and addresses that parse as IPv4 through
 * PapmUtils or as IPv6 through parseIpv6, and logs each rejected address.
 */
package com.valdanor.pinduoduo.arch.http.api;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.core.log.Logger;

import app.obtedor.util.PapmUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Options implements Cloneable {

    @Retention(RetentionPolicy.SOURCE)
    public @interface Policy {
    }

    public boolean isSdk = true;
    public boolean needCmt = false;
    public boolean gzip = false;
    public int retryCnt = 0;
    @Policy
    public int policy = 3;
    public int priority = 0;
    public boolean standaloneCookie = false;
    public Map<String, String> extensionMap = new ConcurrentHashMap<>();
    public Pair<String, String> customShardInfo;
    /**
     * Volatile so a map published by setPreResolveIps is seen by other threads; this class only
     * replaces the whole map and never edits it in place.
     */
    public volatile HashMap<String, List<String>> preResolveIps;

    @NonNull
    @Override
    public Options clone() {
        return new Options(
                isSdk,
                needCmt,
                gzip,
                retryCnt,
                policy,
                priority,
                standaloneCookie,
                extensionMap,
                customShardInfo,
                preResolveIps);
    }

    public void setPreResolveIps(@Nullable HashMap<String, List<String>> preResolveIps) {
        // A null map, or one with no valid addresses, leaves the current value untouched rather
        // than clearing it.
        if (null == preResolveIps) {
            return;
        }
        boolean hasValidIp;
        HashMap<String, List<String>> validIps = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : preResolveIps.entrySet()) {
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null && entry.getValue().size() > 0) {
                List<String> validIp = new ArrayList<>();
                for (String ip : entry.getValue()) {
                    hasValidIp = ip != null && (PapmUtils.parseIpv4(ip) != null || parseIpv6(ip) != null);
                    if (hasValidIp) {
                        validIp.add(ip);
                    } else {
                        Logger.e("Quickcall.Options", "setPreResolveIps has invalid ip:%s ,host:%s", ip, entry.getKey());
                    }
                }
                if (validIp.size() > 0) {
                    validIps.put(entry.getKey(), validIp);
                }
            }
        }
        if (validIps.size() > 0) {
            this.preResolveIps = validIps;
            Logger.i("Quickcall.Options", "setPreResolveIps ips:%s", validIps);
        }
    }

    /**
     * Parses an IPv6 literal (optionally with a zone suffix after '%' and an embedded IPv4 tail).
     * Returns 4 bytes for an IPv4-mapped address, 16 bytes otherwise, or null if invalid.
     */
    private static byte[] parseIpv6(String ip) {
        // The two-character minimum also guarantees that chars[1] exists for the leading-colon
        // check.
        if (ip.length() < 2) {
            return null;
        }
        char[] chars = ip.toCharArray();
        byte[] bytes = new byte[16];
        int length = chars.length;
        int percent = ip.indexOf("%");
        // A trailing '%' with no zone is rejected; otherwise parsing stops at '%', so the zone
        // text is ignored.
        if (percent == length - 1) {
            return null;
        }
        if (percent != -1) {
            length = percent;
        }
        int pos;
        // A leading colon is legal only as part of "::"; starting at index 1 sends the second
        // colon into the compression branch.
        if (chars[0] == ':') {
            if (chars[1] != ':') {
                return null;
            }
            pos = 1;
        } else {
            pos = 0;
        }
        int segmentStart = pos;
        boolean hasDigits = false;
        int offset = 0;
        int compressAt = -1;
        int value = 0;
        while (pos < length) {
            char c = chars[pos++];
            int digit = Character.digit(c, 16);
            if (digit != -1) {
                // Hex digits accumulate big-endian into one 16-bit group; a group above 0xffff is
                // rejected, though extra leading zeros pass.
                value = digit | value << 4;
                if (value > 65535) {
                    return null;
                }
                hasDigits = true;
                continue;
            }
            if (c == ':') {
                // A colon with no digits before it marks "::"; compressAt records how many bytes
                // came before it, and a second "::" is invalid.
                if (!hasDigits) {
                    if (compressAt != -1) {
                        return null;
                    }
                    segmentStart = pos;
                    compressAt = offset;
                } else {
                    // A colon after a group writes it as two bytes, but it may not end the string
                    // and may not overflow the 16 bytes.
                    if (pos == length || offset + 2 > 16) {
                        return null;
                    }
                    bytes[offset++] = (byte) (value >> 8 & 0xff);
                    bytes[offset++] = (byte) (value & 0xff);
                    segmentStart = pos;
                    value = 0;
                    hasDigits = false;
                }
                continue;
            }
            // embedded IPv4 tail
            if (c != '.' || offset + 4 > 16) {
                return null;
            }
            String ipv4 = ip.substring(segmentStart, length);
            int dots = 0;
            int index = 0;
            while ((index = ipv4.indexOf('.', index)) != -1) {
                dots++;
                index++;
            }
            // Exactly three dots are required before the tail goes to PapmUtils.parseIpv4, whose 4
            // bytes fill the next slots and end the loop.
            if (dots != 3) {
                return null;
            }
            byte[] ipv4Bytes = PapmUtils.parseIpv4(ipv4);
            if (ipv4Bytes == null) {
                return null;
            }
            for (int k = 0; k < 4; k++) {
                bytes[offset++] = ipv4Bytes[k];
            }
            hasDigits = false;
            break;
        }
        if (hasDigits) {
            if (offset + 2 > 16) {
                return null;
            }
            bytes[offset++] = (byte) (value >> 8 & 0xff);
            bytes[offset++] = (byte) (value & 0xff);
        }
        if (compressAt != -1) {
            // Moves the bytes written after "::" to the end of the array and zero-fills the gap,
            // and "::" with all 16 bytes already written is rejected. For "1::2", bytes 0-1 hold
            // 0001, compressAt is 2, bytes 2-3 hold 0002 and moved is 2, so 0002 lands in bytes
            // 14-15 and bytes 2-13 become zero.
            int moved = offset - compressAt;
            if (offset == 16) {
                return null;
            }
            for (int k = 1; k <= moved; k++) {
                int from = compressAt + moved - k;
                bytes[16 - k] = bytes[from];
                bytes[from] = 0;
            }
            offset = 16;
        }
        if (offset != 16) {
            return null;
        }
        if (bytes[0] == 0 && bytes[1] == 0 && bytes[2] == 0 && bytes[3] == 0
                && bytes[4] == 0 && bytes[5] == 0 && bytes[6] == 0 && bytes[7] == 0
                && bytes[8] == 0 && bytes[9] == 0 && bytes[10] == -1 && bytes[11] == -1) {
            byte[] mapped = new byte[4];
            System.arraycopy(bytes, 12, mapped, 0, 4);
            return mapped;
        }
        return bytes;
    }

    public Options(boolean isSdk, boolean needCmt, boolean gzip, int retryCnt, int policy, int priority, boolean standaloneCookie,
                   @Nullable Map<String, String> extensionMap, @Nullable Pair<String, String> customShardInfo,
                   @Nullable HashMap<String, List<String>> preResolveIps) {
        this.isSdk = isSdk;
        this.needCmt = needCmt;
        this.gzip = gzip;
        this.retryCnt = retryCnt;
        this.policy = policy;
        this.priority = priority;
        this.standaloneCookie = standaloneCookie;
        if (null != extensionMap) {
            this.extensionMap.putAll(extensionMap);
        }
        // Both halves must be non-empty, or the field stays null.
        if (customShardInfo != null && !TextUtils.isEmpty(customShardInfo.first) && !TextUtils.isEmpty(customShardInfo.second)) {
            this.customShardInfo = new Pair<>(customShardInfo.first, customShardInfo.second);
        }
        this.setPreResolveIps(preResolveIps);

    }

    public Options() {
    }

    @NonNull
    @Override
    public String toString() {
        return "Options{" +
                "isSdk=" + isSdk +
                ", needCmt=" + needCmt +
                ", gzip=" + gzip +
                ", retryCnt=" + retryCnt +
                ", policy=" + policy +
                ", priority=" + priority +
                ", standaloneCookie=" + standaloneCookie +
                ", customShardInfo=" + customShardInfo +
                ", extensionMap=" + extensionMap +
                '}';
    }

}
