/*
 * Plain holder for one stored event that implements EventItem through direct field getters.
 * Identity rests on logId alone: equals compares ids only between instances of exactly this class,
 * and hashCode uses that same id, so collections see two reports with the same id as one.
 */
package com.valdanor.pinduoduo.event.model;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class EventReport implements EventItem {
    public String logId;
    public String url;
    @PriorityDef
    public int priority;
    public String eventString;
    public long time;
    public int importance;

    public EventReport(String logId, String url, @PriorityDef int priority, String eventString, long eventTime, int importance) {
        this.logId = logId;
        this.url = url;
        this.priority = priority;
        this.eventString = eventString;
        this.time = eventTime;
        this.importance = importance;
    }

    @Override
    public @PriorityDef
    int getPriority() {
        return priority;
    }

    @Override
    public String getEventString() {
        return eventString;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public int getImportance() {
        return importance;
    }

    @Override
    public String getLogId() {
        return logId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * 通过log_id判断EventReport是否相同
     *
     * @return 两个EventReport的logId相同返回true 否则返回false
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact-class check means subclasses are never equal to an EventReport, even with the
        // same logId.
        if (o == null || o.getClass() != EventReport.class) return false;

        EventReport other = (EventReport) o;
        // A report with an empty or null id equals only itself, through the identity check above.
        if (TextUtils.isEmpty(this.logId) || TextUtils.isEmpty(other.logId)) {
            return false;
        }
        return this.logId.equals(other.logId);
    }

    @Override
    public int hashCode() {
        // Matches equals, which also compares nothing but logId.
        return this.logId.hashCode();
    }

    @Override
    public String toString() {
        return "EventReport{" +
                "logId='" + logId + '\'' +
                ", url='" + url + '\'' +
                ", priority=" + priority +
                ", eventString='" + eventString + '\'' +
                ", time=" + time +
                ", importance=" + importance +
                '}';
    }
}
