/*
 * Translates between the push bizType numbering and the older remote-control action ids and inbox
 * types. The two action maps are exact inverses, so a pair added to one must be mirrored in the
 * other to keep round trips consistent. A value absent from a map passes through unchanged.
 */
package com.valdanor.basiccomponent.titan.push;

import java.util.HashMap;

/**
 * 新老推送类型映射
 */

public class PushTypeMap {
    private static final HashMap<Integer, Integer> bizType2ActionIdMap = new HashMap<Integer, Integer>() {
        {
            put(14, 1);
            put(15, 2);
            put(16, 3);
            put(17, 4);
            put(18, 5);
            put(19, 6);
            put(20, 7);
            put(21, 8);
            put(23, 9);
            put(24, 13);
        }
    };

    private static final HashMap<Integer, Integer> actionId2BizTypeMap = new HashMap<Integer, Integer>() {
        {
            put(1, 14);
            put(2, 15);
            put(3, 16);
            put(4, 17);
            put(5, 18);
            put(6, 19);
            put(7, 20);
            put(8, 21);
            put(9, 23);
            put(13, 24);
        }
    };

    /**
     * Only isOldInboxType reads this map. Every entry maps a value to itself, so it acts as the
     * set of recognised old inbox types: 1 to 13, 41 and 1001.
     */
    private static final HashMap<Integer, Integer> inboxType2BizTypeMap = new HashMap<Integer, Integer>() {
        {
            put(1, 1);
            put(2, 2);
            put(3, 3);
            put(4, 4);
            put(5, 5);
            put(6, 6);
            put(7, 7);
            put(8, 8);
            put(9, 9);
            put(10, 10);
            put(11, 11);
            put(12, 12);
            put(13, 13);
            put(41, 41);
            put(1001, 1001);
        }
    };

    /**
     * bizType 24 becomes action id 13. bizType 22 is not in the map, so it is returned as 22.
     */
    public static int bizType2ActionId(int bizType) {
        if (bizType2ActionIdMap.containsKey(bizType)) {
            return bizType2ActionIdMap.get(bizType);
        }
        return bizType;
    }

    /**
     * Inverse of bizType2ActionId: action id 9 gives bizType 23, and action id 10 is returned
     * unchanged.
     */
    public static int actionId2BizType(int actionId) {
        if (actionId2BizTypeMap.containsKey(actionId)) {
            return actionId2BizTypeMap.get(actionId);
        }
        return actionId;
    }

    public static boolean isOldInboxType(int inboxType) {
        return inboxType2BizTypeMap.containsKey(inboxType);
    }

    public static boolean isOldActionId(int actionId) {
        return actionId2BizTypeMap.containsKey(actionId);
    }

    public static int inboxType2BizType(int inboxType) {
        //老的相等
        return inboxType;
    }

    public static int bizType2InboxType(int bizType) {
        //现有的相等
        return bizType;
    }
}
