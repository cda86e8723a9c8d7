package com.valdanor.basiccomponent.cdn.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Error codes grouped by how a failed load goes on: downgrade, switch to http, retry once, drop
 * the query, ignore, leave unreported, or treat as an APN/WAP failure.
 */
public class ExceptionCodeStrategy {

    /**
     * Gson leaves any list missing from the JSON as null, not empty, so every getter here can
     * return null.
     */
    @SerializedName("downgrade_code_list")
    private List<Integer> downgradeCodeList;

    @SerializedName("use_http_code_list")
    private List<Integer> useHttpCodeList;

    @SerializedName("just_retry_code_list")
    private List<Integer> justRetryCodeList;

    @SerializedName("remove_query_code_list")
    private List<Integer> removeQueryCodeList;

    @SerializedName("ignore_code_list")
    private List<Integer> ignoreCodeList;

    @SerializedName("no_report_cmt_code_list")
    private List<Integer> noReportMarmotCodeList;

    @SerializedName("apn_wap_code_list")
    private List<Integer> apnWapCodeList;

    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("apn_wap_failed_count")
    private int apnWapFailedCountThreshold;

    public List<Integer> getDowngradeCodeList() {
        return downgradeCodeList;
    }

    public List<Integer> getUseHttpCodeList() {
        return useHttpCodeList;
    }

    public List<Integer> getJustRetryCodeList() {
        return justRetryCodeList;
    }

    public List<Integer> getRemoveQueryCodeList() {
        return removeQueryCodeList;
    }

    public List<Integer> getIgnoreCodeList() {
        return ignoreCodeList;
    }

    public List<Integer> getNoReportMarmotCodeList() {
        return noReportMarmotCodeList;
    }

    public List<Integer> getApnWapCodeList() {
        return apnWapCodeList;
    }

    public int getApnWapFailedCountThreshold() {
        return apnWapFailedCountThreshold;
    }
}
