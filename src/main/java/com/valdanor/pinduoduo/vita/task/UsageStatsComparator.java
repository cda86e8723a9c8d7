/*
 * Compares map entries whose values are CompDailyUsageStatisticsInfo; any other non-null value
 * fails the casts with ClassCastException. Negative means o1 sorts first. The larger getDays wins;
 * on equal days the larger getColdCount wins, and full ties return 0.
 */
package com.valdanor.pinduoduo.vita.task;

import com.valdanor.pinduoduo.arch.vita.model.CompDailyUsageStatisticsInfo;

import java.util.Comparator;
import java.util.Map;

// 按使用天数、冷启动次数降序排列，空项排在后面
public final class UsageStatsComparator implements Comparator {
    public static final UsageStatsComparator INSTANCE = new UsageStatsComparator();

    @Override // java.util.Comparator
    public final int compare(Object o1, Object o2) {
        Map.Entry entry = (Map.Entry) o1;
        Map.Entry entry2 = (Map.Entry) o2;
        int result = 0;
        // Both entries null: result stays 0.
        if (entry != null || entry2 != null) {
            if (entry != null) {
                if (entry2 == null) {
                    return -1;
                }
                if (entry.getValue() == null && entry2.getValue() == null) {
                    return result;
                }
                if (entry.getValue() != null) {
                    // A non-null value beats a null one, so o2 with a null value returns -1.
                    if (entry2.getValue() == null || ((CompDailyUsageStatisticsInfo) entry.getValue()).getDays()
                            > ((CompDailyUsageStatisticsInfo) entry2.getValue()).getDays()) {
                        return -1;
                    }
                    if (((CompDailyUsageStatisticsInfo) entry.getValue()).getDays()
                            >= ((CompDailyUsageStatisticsInfo) entry2.getValue()).getDays()) {
                        if (((CompDailyUsageStatisticsInfo) entry.getValue()).getColdCount()
                                > ((CompDailyUsageStatisticsInfo) entry2.getValue()).getColdCount()) {
                            return -1;
                        }
                        if (((CompDailyUsageStatisticsInfo) entry.getValue()).getColdCount()
                                >= ((CompDailyUsageStatisticsInfo) entry2.getValue()).getColdCount()) {
                            return result;
                        }
                    }
                }
            }
            // Reached when o1 is null, when o1's value is null but o2's is not, or when o1 has
            // fewer days or equal days and fewer cold starts. Example: days 3 against 5 returns 1,
            // placing o2 first.
            result = 1;
        }
        return result;
    }
}
