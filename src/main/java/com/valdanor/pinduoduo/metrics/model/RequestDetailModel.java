/*
 * Holds the metrics for one network request in public, mutable fields with defaults, plus one
 * record per retry attempt, and renders them as a single key=value text dump. Callers write the
 * fields directly. Nothing here validates, resets or synchronizes them, so the dump shows whatever
 * was last assigned. Both toString methods walk a fixed sequence of labels and append each value
 * after its label. Many labels get values written as fixed literals rather than read from a field,
 * so those print the same on every call. The outer dump nests the experiment model, multi-active
 * info, retry list and the two pass-through maps through their own string conversions.
 */
package com.valdanor.pinduoduo.metrics.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.StringHelper;

import com.valdanor.pinduoduo.multiactive.MultiActiveInfo;
import com.valdanor.pinduoduo.network_exp.NetworkOptExpModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Field defaults are what the dump shows until a caller assigns a value. String fields start as
 * "", "0", "nonet" or "unknow", and numeric status and size fields start at -1 or 0.
 */
public class RequestDetailModel {


    /**
     * Per-attempt record kept in retryDetailModels. Only its trace id, attempt index and exception
     * message vary between instances, and its toString prints those three among a long run of
     * labels whose values are fixed literals.
     */
    public static final class RetryDetailModel {

        /**
         * Not checked for null by the constructor; it is handed to the string helper as given.
         */
        @Nullable
        public String traceId;

        /**
         * Stored as given with no range check, and printed under retry_index.
         */
        public int retryIndex;

        /**
         * Starts empty rather than null, so an attempt without a message prints
         * retry_exception_msg=''. A null assigned later prints retry_exception_msg='null', because
         * StringBuffer.append(String) writes "null" for a null reference.
         */
        @Nullable
        public String retryExceptionMsg = "";


        /**
         * retryExceptionMsg keeps its empty default here; callers set it afterwards when the
         * attempt fails.
         */
        public RetryDetailModel(@Nullable String traceId, int retryIndex) {
            this.traceId = traceId;
            this.retryIndex = retryIndex;
        }

        @Override
        @NonNull
        public String toString() {
            // Opens the buffer with the class label and the first key. Each later helper call
            // appends a value, a closing quote where needed, and the next key's label. The call
            // order therefore fixes the key order, and moving one call separates a label from its
            // value.
            StringBuffer buffer = StringHelper.startBuffer("RetryDetailModel{", "traceId='");
            StringHelper.appendStringCharString(buffer, traceId, '\'', ", retry_index=");
            buffer.append(retryIndex);
            buffer.append(", SL_send_ts=");
            // Every timestamp, size and cost key in this dump prints 0, since these values are
            // literals and this class has no fields for them.
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", SL_resp_ts=", 0L, ", dns_start_time=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", dns_end_time=", 0L, ", secure_connect_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", secure_connect_end_ts=", 0L, ", request_headers_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", request_headers_end_ts=", 0L, ", request_body_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", request_body_end_ts=", 0L, ", response_headers_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", response_headers_end_ts=", 0L, ", response_body_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", response_body_end_ts=", 0L, ", connect_start_ts=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", connect_fail_ts=", 0L, ", connect_end_Ts=");
            buffer.append(0L);
            // Quoted keys follow one pattern: the opening quote sits in the label, then the
            // literal value, then a separately appended closing quote. tf_SL_iptype and
            // af_SL_lookup_iptype print '0'; the other quoted keys print ''.
            buffer.append(", tf_SL_vip='");
            buffer.append("");
            buffer.append('\'');
            buffer.append(", tf_SL_iptype='");
            buffer.append("0");
            buffer.append('\'');
            buffer.append(", af_SL_iptype_uniqueId='");
            buffer.append("");
            buffer.append('\'');
            buffer.append(", af_SL_lookup_iptype='");
            buffer.append("0");
            buffer.append('\'');
            buffer.append(", af_SL_lookup_iptype_uniqueId='");
            buffer.append("");
            buffer.append('\'');
            buffer.append(", tf_SL_ipv6='");
            buffer.append("");
            buffer.append('\'');
            buffer.append(", tf_SL_reuselink='");
            buffer.append("");
            buffer.append('\'');
            buffer.append(", v_SL_sendsize=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", v_SL_recvsize=", 0L, ", v_SL_network=");
            buffer.append(0L);
            StringHelper.appendStringLongString(buffer, ", v_SL_svrcost=", 0L, ", and_SL_url='");
            // The URL slot appends a null String, which StringBuffer writes as null, giving
            // and_SL_url='null'. For new RetryDetailModel("abc", 1) with no message set, the
            // output ends with and_SL_url='null', and_SL_statuscode=0, retry_exception_msg='',
            // and_SL_bizCode=0}.
            return buffer.append((String) null).append('\'').append(", and_SL_statuscode=").append(0)
                    .append(", retry_exception_msg='").append(retryExceptionMsg).append('\'').append(", and_SL_bizCode=").append(0)
                    .append('}').toString();
        }
    }


    /**
     * Non-null by annotation and created eagerly; the dump appends it first, through its own
     * toString.
     */
    @NonNull
    public NetworkOptExpModel networkOptExpModel = new NetworkOptExpModel();

    /**
     * Annotated nullable but created eagerly. If a caller clears it, the dump prints
     * multiActiveInfo=null instead of failing, because StringBuffer.append(Object) accepts null.
     */
    @Nullable
    public MultiActiveInfo multiActiveInfo = new MultiActiveInfo();

    /****基础数据****/

    @Nullable
    public String traceId;

    /**
     * Defaults to "0" rather than empty, so an unassigned value prints titanVer='0'.
     */
    @Nullable
    public String titanVer = "0";

    @Nullable
    public String srcPageId = "";

    @Nullable
    public String platform = "";


    /**
     * Timestamps default to 0, so in the dump an unassigned timestamp looks the same as a recorded
     * zero.
     */
    public long prehandleApiStartTs = 0;

    /**
     * Printed right after prehandleApiStartTs; these two are the only prehandle values in the dump
     * read from fields.
     */
    public long prehandleQcApiStartTs = 0;


    /****QC 相关字段****/
    @Nullable
    public String qcVip = "";

    // pmm: f_QC_error
    @Nullable
    public String qcError = "0";

    /**
     * Printed as f_QC_report_error, after qcError.
     */
    @Nullable
    public String qcReportError = "";

    /**
     * Printed as f_QC_c_wait_link.
     */
    @Nullable
    public String qcWaitLink = "";

    // pmm: f_QC_c_session_type
    @Nullable
    public String qcSessionType = "";

    // pmm: f_QC_c_early_data
    @Nullable
    public String qcEarlyData = "";

    // pmm: f_QC_startground
    @Nullable
    public String qcStartGround = "";

    // pmm: f_QC_endground
    @Nullable
    public String qcEndGround = "";

    // pmm: f_QC_startnet
    @Nullable
    public String qcStartNet = "nonet";

    // pmm: f_QC_endnet
    @Nullable
    public String qcEndNet = "nonet";

    // pmm: f_QC_c_abtest_fast_req_callback
    @Nullable
    public String qcAbtestFastReqCallback = "0";

    // pmm: t_QC_c_iptype
    @Nullable
    public String qcIpType = "";

    // pmm: f_QC_c_cachestate_gslb
    @Nullable
    public String qcCacheStateGslb = "";

    // pmm: f_QC_c_cachestate_httpdns
    @Nullable
    public String qcCacheStateHttpdns = "";

    // pmm: f_QC_ismultiset
    @Nullable
    public String qcIsMultiSet = "";

    // pmm: f_QC_channel_host
    @Nullable
    public String qcChannelHost = "";

    // pmm: f_SL_channel_host
    @Nullable
    public String slChannelHost = "";

    /**
     * Printed as f_LL_channel_host, the last of the quoted host fields.
     */
    @Nullable
    public String llChannelHost = "";

    // pmm: f_QC_status_code
    public int qcStatusCode = -1;


    /**
     * Printed as LL_precheck_end_ts, just after LL_start_ts, which is always a literal 0.
     */
    public long llPrecheckEndTs = 0;


    /*----LL start----*/
    // pmm: LL_send_ts
    public long llSendTs = 0;

    // pmm: LL_resp_ts
    public long llRespTs = 0;

    /**
     * Defaults to -1 so an unset status differs from 0 in the dump. It is separate from
     * and_LL_statuscode, which always prints a literal 0.
     */
    public int llStatusCode = -1;

    /**
     * Printed as SL_imptotal_start_ts, between SL_start_ts and SL_end_ts, both of which always
     * print 0.
     */
    public long slImptotalStartTs = 0;

    /*----PN start---*/
    // pmm: and_PN_url
    @Nullable
    public String pnUrl = "";

    /*---End PN---*/

    public long handleRespBeforeQcCallbackTs = 0;

    /**
     * Printed after handleRespBeforeQcCallbackTs, as handleresp_real_qc_callback_ts.
     */
    public long handleRespRealQcCallbackTs = 0;
    /**
     * Printed as handleresp_qc_api_end_ts.
     */
    public long handleRespQcApiEndTs = 0;

    /**
     * Printed as handleresp_api_end_ts, the last handleresp value before the callback timings.
     */
    public long handleRespApiEndTs = 0;
    /**
     * Printed just after its label callback_start_ts, as in the dump.
     */
    public long callbackStartTs = 0;
    /**
     * Printed just after its label callback_end_ts, as in the dump.
     */
    public long callbackEndTs = 0;

    /**
     * The matching hc_callback_on_main key always prints false; only the QC flag comes from a
     * field.
     */
    public boolean qcCallbackOnMain = false;

    /**
     * Printed as qc_parse_json_cost. The following hc_parse_json_cost is a literal 0.
     */
    public long qcParseJsonCost = 0;

    // pmm: and_LL_can_report_pmm
    public boolean llCanReportPmm;

    /**
     * A general response code, kept apart from qcRespCode. The dump prints it as resp_code, and
     * hc_resp_code always prints 0.
     */
    public int respCode = 0;

    /**
     * Starts empty, so a request with no error prints exception_msg=''.
     */
    @Nullable
    public String exceptionMsg = "";

    // pmm: tf_SL_multiset
    @Nullable
    public String slMultiSet = "";


    // pmm: f_SL_ismultiset
    @Nullable
    public String slIsMultiSet = "0";
    // pmm: f_SL_cachestate_gslb
    @Nullable
    public String slCacheStateGslb  = "0";

    // pmm: f_SL_novauid_state
    @Nullable
    public String slNovaUidState  = "0";

    // pmm: f_SL_cachestate_httpdns
    @Nullable
    public String slCacheStateHttpdns = "0";

    // pmm: f_SL_issyncgslb
    @Nullable
    public String slIsSyncGslb = "0";

    /**
     * These four SL ground and network fields start empty. The QC counterparts differ: qcStartNet
     * and qcEndNet start as "nonet".
     */
    @Nullable
    public String slStartGround = "";

    /**
     * Printed as tf_SL_endground.
     */
    @Nullable
    public String slEndGround = "";

    /**
     * Printed as tf_SL_startnet.
     */
    @Nullable
    public String slStartNet = "";

    /**
     * Unlike the other SL strings, the dump appends this one directly to the buffer, so a null
     * here prints tf_SL_endnet='null'.
     */
    @Nullable
    public String slEndNet = "";

    // pmm: and_try_titan_link
    public boolean tryTitanLink = false;

    // pmm: enable_report_this_api
    public boolean enableReportThisApi = false;

    // pmm: qc_resp_code
    public int qcRespCode;

    // pmm: qc_custom_timeout
    public long qcCustomTimeout;

    // pmm: qc_exception_msg
    @Nullable
    public String qcExceptionMsg;

    // pmm: isQcRequest
    public boolean isQcRequest;

    // pmm: and_retry_count
    public long retryCount;

    /**
     * The 3 is only an initial capacity, and the list grows past three entries. The dump prints it
     * through ArrayList.toString, which calls each RetryDetailModel.toString, giving
     * [RetryDetailModel{...}, RetryDetailModel{...}]. A null list prints null.
     */
    @Nullable
    public ArrayList<RetryDetailModel> retryDetailModels = new ArrayList<>(3);
    // pmm: current_retry_index
    public int currentRetryIndex;


    /**
     * Defaults to the literal "unknow", spelled as in code, which prints as
     * v_resp_content_encoding='unknow' until assigned.
     */
    @Nullable
    public String respContentEncoding = "unknow";

    /**
     * Defaults to -1, so an unmeasured size prints as -1 rather than 0.
     */
    public long activeThreadSize = -1;

    /**
     * Printed in HashMap's {key=value} form. Entry order is not guaranteed, so two dumps with the
     * same entries may list them differently.
     */
    @NonNull
    public Map<String,String> passThroughFieldsMap = new HashMap<>();

    /**
     * Same printing rules as passThroughFieldsMap; values are Long, so null values print as null.
     */
    @NonNull
    public Map<String,Long> passThroughLongMap = new HashMap<>();




    /**
     * Builds the whole dump in one pass. As in the nested class, call order fixes which label each
     * value follows. Keys with no field here are written as literal 0, false or null, including
     * operator, clientIp, the QC and PN timings, the hc_* values and the cookie costs.
     */
    @Override
    public String toString() {
        //@formatter:off
        StringBuffer buffer = StringHelper.startBuffer("RequestDetailModel{", "networkOptExpModel=");
        // StringBuffer.append(Object) uses String.valueOf, so this prints the model's own toString
        // output.
        buffer.append(networkOptExpModel);
        buffer.append(", multiActiveInfo=");
        buffer.append(multiActiveInfo);
        buffer.append(", traceId='");
        buffer.append(traceId);
        buffer.append('\'');
        buffer.append(", operator='");
        // The (String) cast selects append(String), which writes null. operator, clientIp,
        // cachedClientIp, chiruOrg and originUrl therefore always read 'null'.
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", clientIp='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", titanVer='");
        buffer.append(titanVer);
        buffer.append('\'');
        buffer.append(", cachedClientIp='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", chiruOrg='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", originUrl='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", method='");
        // The method value passes null into the helper, so the helper's null handling decides what
        // appears. The call then closes the quote and opens srcPageId.
        StringHelper.appendStringCharString(buffer, null, '\'', ", srcPageId='");
        StringHelper.appendStringCharString(buffer, srcPageId, '\'', ", platform='");
        StringHelper.appendStringCharString(buffer, platform, '\'', ", prehandle_api_start_ts=");
        buffer.append(prehandleApiStartTs);
        buffer.append(", prehandle_qc_api_start_ts=");
        buffer.append(prehandleQcApiStartTs);
        // The QC_* timestamps in this stretch are literal zeros; only the two prehandle starts
        // above come from this object.
        StringHelper.appendStringLongString(buffer, ", prehandle_real_execute_ts=", 0L, ", QC_start_ts=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", QC_precheck_end_ts=", 0L, ", QC_send_ts=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", QC_resp_ts=", 0L, ", QC_end_ts=");
        buffer.append(0L);
        buffer.append(", f_QC_c_vip='");
        // From f_QC_c_vip to f_LL_channel_host, each helper call writes one field, its closing
        // quote and the next label. The 18 string fields print in the order they are declared.
        StringHelper.appendStringCharString(buffer, qcVip, '\'', ", f_QC_error='");
        StringHelper.appendStringCharString(buffer, qcError, '\'', ", f_QC_report_error='");
        StringHelper.appendStringCharString(buffer, qcReportError, '\'', ", f_QC_c_wait_link='");
        StringHelper.appendStringCharString(buffer, qcWaitLink, '\'', ", f_QC_c_session_type='");
        StringHelper.appendStringCharString(buffer, qcSessionType, '\'', ", f_QC_c_early_data='");
        StringHelper.appendStringCharString(buffer, qcEarlyData, '\'', ", f_QC_startground='");
        StringHelper.appendStringCharString(buffer, qcStartGround, '\'', ", f_QC_endground='");
        StringHelper.appendStringCharString(buffer, qcEndGround, '\'', ", f_QC_startnet='");
        StringHelper.appendStringCharString(buffer, qcStartNet, '\'', ", f_QC_endnet='");
        StringHelper.appendStringCharString(buffer, qcEndNet, '\'', ", f_QC_c_abtest_fast_req_callback='");
        StringHelper.appendStringCharString(buffer, qcAbtestFastReqCallback, '\'', ", t_QC_c_iptype='");
        StringHelper.appendStringCharString(buffer, qcIpType, '\'', ", f_QC_c_cachestate_gslb='");
        StringHelper.appendStringCharString(buffer, qcCacheStateGslb, '\'', ", f_QC_c_cachestate_httpdns='");
        StringHelper.appendStringCharString(buffer, qcCacheStateHttpdns, '\'', ", f_QC_ismultiset='");
        StringHelper.appendStringCharString(buffer, qcIsMultiSet, '\'', ", f_QC_channel_host='");
        StringHelper.appendStringCharString(buffer, qcChannelHost, '\'', ", f_SL_channel_host='");
        StringHelper.appendStringCharString(buffer, slChannelHost, '\'', ", f_LL_channel_host='");
        StringHelper.appendStringCharString(buffer, llChannelHost, '\'', ", f_QC_status_code=");
        buffer.append(qcStatusCode);
        // Every v_QC_* cost and size value here is a literal 0.
        buffer.append(", v_QC_sdk_pre_check=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_sdk_create_task=", 0L, ", v_QC_sdk2native=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_pre_check=", 0L, ", v_QC_c_wait_main_queue=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_wait_client_queue=", 0L, ", v_QC_c_dns=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_handshake=", 0L, ", v_QC_c_send=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_transfer=", 0L, ", v_QC_c_recv_data=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_recv2close=", 0L, ", v_QC_c_decompress=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_taskend_wait_main_queue=", 0L, ", v_QC_native2sdk=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", av_QC_sdk_dispatch_task=", 0L, ", v_QC_c_compress_len=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_c_decompress_len=", 0L, ", v_QC_svrcost=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_inner_imptotal=", 0L, ", v_QC_sendsize=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_QC_recvsize=", 0L, ", LL_start_ts=");
        buffer.append(0L);
        buffer.append(", LL_precheck_end_ts=");
        buffer.append(llPrecheckEndTs);
        buffer.append(", LL_send_ts=");
        buffer.append(llSendTs);
        buffer.append(", LL_resp_ts=");
        buffer.append(llRespTs);
        StringHelper.appendStringLongString(buffer, ", LL_callback_ts=", 0L, ", LL_end_ts=");
        buffer.append(0L);
        buffer.append(", LL_status_code=");
        buffer.append(llStatusCode);
        buffer.append(", SL_start_ts=");
        buffer.append(0L);
        buffer.append(", SL_imptotal_start_ts=");
        buffer.append(slImptotalStartTs);
        StringHelper.appendStringLongString(buffer, ", SL_end_ts=", 0L, ", v_PN_native_total_cost=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_PN_native_end_ts=", 0L, ", v_PN_callback_ts=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_PN_send_ts=", 0L, ", v_PN_resp_ts=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_PN_svrcost=", 0L, ", use_pnet_link=");
        buffer.append(false);
        buffer.append(", use_okhttp_backup=");
        buffer.append(false);
        buffer.append(", and_PN_url='");
        buffer.append(pnUrl);
        buffer.append('\'');
        buffer.append(", pnetDetailModel=");
        // The (Object) cast selects append(Object), so this prints pnetDetailModel=null.
        buffer.append((Object) null);
        StringHelper.appendStringLongString(buffer, ", handleresp_before_hc_callback_ts=", 0L, ", handleresp_real_hc_callback_ts=");
        buffer.append(0L);
        buffer.append(", handleresp_before_qc_callback_ts=");
        buffer.append(handleRespBeforeQcCallbackTs);
        buffer.append(", handleresp_real_qc_callback_ts=");
        buffer.append(handleRespRealQcCallbackTs);
        buffer.append(", handleresp_qc_api_end_ts=");
        buffer.append(handleRespQcApiEndTs);
        buffer.append(", handleresp_api_end_ts=");
        buffer.append(handleRespApiEndTs);
        buffer.append(", callback_start_ts");
        buffer.append(callbackStartTs);
        buffer.append(", callback_end_ts");
        buffer.append(callbackEndTs);
        buffer.append(", qc_callback_on_main");
        buffer.append(qcCallbackOnMain);
        buffer.append(", hc_callback_on_main");
        buffer.append(false);
        buffer.append(", qc_parse_json_cost=");
        buffer.append(qcParseJsonCost);
        StringHelper.appendStringLongString(buffer, ", hc_parse_json_cost=", 0L, ", and_LL_statuscode=");
        buffer.append(0);
        buffer.append(", and_QC_statuscode=");
        buffer.append(0);
        buffer.append(", and_PN_statuscode=");
        buffer.append(0);
        buffer.append(", and_QC_can_report_pmm=");
        buffer.append(false);
        buffer.append(", and_LL_can_report_pmm=");
        // The only can_report_pmm value read from a field; and_QC_can_report_pmm just above always
        // prints false.
        buffer.append(llCanReportPmm);
        buffer.append(", bizcode=");
        buffer.append(0);
        buffer.append(", process_alive_time=");
        buffer.append(0L);
        buffer.append(", resp_code=");
        buffer.append(respCode);
        buffer.append(", exception_msg='");
        // The chain resumes for the SL strings, from exceptionMsg to slStartNet. slEndNet follows
        // with a direct append and its own closing quote.
        StringHelper.appendStringCharString(buffer, exceptionMsg, '\'', ", tf_SL_multiset='");
        StringHelper.appendStringCharString(buffer, slMultiSet, '\'', ", f_SL_ismultiset='");
        StringHelper.appendStringCharString(buffer, slIsMultiSet, '\'', ", f_SL_cachestate_gslb='");
        StringHelper.appendStringCharString(buffer, slCacheStateGslb, '\'', ", f_SL_novauid_state='");
        StringHelper.appendStringCharString(buffer, slNovaUidState, '\'', ", f_SL_cachestate_httpdns='");
        StringHelper.appendStringCharString(buffer, slCacheStateHttpdns, '\'', ", f_SL_issyncgslb='");
        StringHelper.appendStringCharString(buffer, slIsSyncGslb, '\'', ", tf_SL_startground='");
        StringHelper.appendStringCharString(buffer, slStartGround, '\'', ", tf_SL_endground='");
        StringHelper.appendStringCharString(buffer, slEndGround, '\'', ", tf_SL_startnet='");
        StringHelper.appendStringCharString(buffer, slStartNet, '\'', ", tf_SL_endnet='");
        buffer.append(slEndNet);
        buffer.append('\'');
        buffer.append(", and_okhttp_link=");
        buffer.append(false);
        buffer.append(", and_titan_link=");
        buffer.append(false);
        buffer.append(", and_try_titan_link=");
        // The only titan-related value taken from a field; and_titan_link beside it always prints
        // false.
        buffer.append(tryTitanLink);
        buffer.append(", httpcall_no_callback=");
        buffer.append(false);
        buffer.append(", enable_report_this_api=");
        buffer.append(enableReportThisApi);
        buffer.append(", verify_auth_retry=");
        buffer.append(false);
        buffer.append(", qc_resp_code=");
        buffer.append(qcRespCode);
        buffer.append(", hc_resp_code=");
        buffer.append(0);
        buffer.append(", hc_custom_timeout=");
        buffer.append(0L);
        buffer.append(", qc_custom_timeout=");
        buffer.append(qcCustomTimeout);
        buffer.append(", qc_exception_msg='");
        buffer.append(qcExceptionMsg);
        buffer.append('\'');
        buffer.append(", hc_exception_msg='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", isQcRequest=");
        buffer.append(isQcRequest);
        buffer.append(", longlink302=");
        buffer.append(false);
        buffer.append(", and_quic_url='");
        buffer.append((String) null);
        buffer.append('\'');
        buffer.append(", and_quic_link=");
        buffer.append(false);
        StringHelper.appendStringLongString(buffer, ", and_quic_exception_code=", 0L, ", and_quic_tryquic=");
        buffer.append(false);
        // retryCount is printed as stored, not derived from retryDetailModels.size(), so the two
        // can differ if callers update only one.
        buffer.append(", and_retry_count=");
        buffer.append(retryCount);
        buffer.append(", current_retry_index=");
        buffer.append(currentRetryIndex);
        buffer.append(", and_SL_runningcalls_for_host_num=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", and_max_requests_for_this_host=", 0L, ", av_PN_cookie_rd_cost=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", av_PN_cookie_wt_cost=", 0L, ", av_QC_cookie_rd_cost=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", av_QC_cookie_wt_cost=", 0L, ", av_LL_cookie_rd_cost=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", av_LL_cookie_wt_cost=", 0L, ", and_LL_url='");
        StringHelper.appendStringCharString(buffer, null, '\'', ", v_resp_content_encoding='");
        // Printed through the helper, which then opens v_compress_size; the compress and
        // decompress sizes that follow are literal zeros.
        StringHelper.appendStringCharString(buffer, respContentEncoding, '\'', ", v_compress_size=");
        buffer.append(0L);
        StringHelper.appendStringLongString(buffer, ", v_decompress_size=", 0L, ", v_decompress_cost=");
        buffer.append(0L);
        buffer.append(", av_active_thread_size=");
        buffer.append(activeThreadSize);
        StringHelper.appendStringLongString(buffer, ", av_get_active_thread_size_cost=", 0L, ", retryDetailModels=");
        // Ends the dump with the retry list and both maps, then the closing brace. Each of these
        // uses its collection's own string form.
        return buffer.append(retryDetailModels).append(", pass_through_fileds_map=").append(passThroughFieldsMap).append(", pass_through_long_map=")
                .append(passThroughLongMap).append('}').toString();
        //@formatter:on
    }

}
