/*
 * Result record for one probe HTTP request. It holds timing split into DNS, connect, TLS and total
 * cost, the HTTP code, body and headers, the resolved IP and whether defaultIp was used. It also
 * carries the same taskId, seq and probeRequestType fields as the probe HttpRequest. All fields
 * are public and start at zero, false or null. toString prints every field, including the full
 * body and the headers map.
 */
package com.valdanor.basiccomponent.probe.jni.DataStructure;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class HttpResponse {
    //DNS耗时
    public long dnsCost;
    //建链耗时
    public long connectCost;
    //TLS耗时
    public long tlsCost;
    //总耗时
    public long totalCost;
    //http的返回码
    public long httpCode;
    //http的包体
    public String httpBody;
    //是否使用了defaultIp
    public boolean isDefaultIp;
    //解析之后的ip
    public String resolvedIp;
    //http的头
    public HashMap<String, String> headers;
    //标记是否为probe的请求的返回结果
    public int probeRequestType;
    //请求的task id
    public long taskId;
    //请求的seq
    public int seq;
    //返回码
    public int errCode;
    //网络类型
    public int netType;

    @Override
    public String toString() {
        return "HttpResponse{" +
                "dnsCost=" + dnsCost +
                ", connectCost=" + connectCost +
                ", tlsCost=" + tlsCost +
                ", totalCost=" + totalCost +
                ", httpCode=" + httpCode +
                ", httpBody='" + httpBody + '\'' +
                ", isDefaultIp=" + isDefaultIp +
                ", resolvedIp='" + resolvedIp + '\'' +
                ", headers=" + headers +
                ", probeRequestType=" + probeRequestType +
                ", taskId=" + taskId +
                ", seq=" + seq +
                ", errCode=" + errCode +
                ", netType=" + netType +
                '}';
    }
}
