package com.valdanor.pinduoduo.event.model;

import com.valdanor.pinduoduo.event.annotation.PriorityDef;

/**
 * 上报的信息具体包含哪些内容
 */
public interface EventItem {
    /**
     * get report priority
     *
     * @return priority of report
     */
    @PriorityDef
    int getPriority();

    /**
     * get the main data of event
     *
     * @return main data for event
     */
    String getEventString();

    /**
     * The time carried by the report, as passed in the EventReport constructor.
     */
    long getTime();


    /**
     * get importance of this event
     *
     * @return importance of event
     */
    int getImportance();

    /**
     * Queues use this as the unique key. Items with an empty id are never queued.
     */
    String getLogId();

    String getUrl();

}
