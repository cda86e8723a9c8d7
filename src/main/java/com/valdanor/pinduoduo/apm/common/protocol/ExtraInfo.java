/*
 * Captures a one-time snapshot of app, device, memory, network and process data into
 * Gson-serialized fields, all filled by the private constructor. The constructor reads the
 * PapmCore singleton's config and application, the DeviceInfoCache singleton, DeviceInfoUtils,
 * CommonUtil and Build constants, so PapmCore must be set up before an instance is made. The IP
 * address comes from a scan of the network interfaces inside the constructor.
 */
package com.valdanor.pinduoduo.apm.common.protocol;

import android.content.Context;
import android.os.Build;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.valdanor.pinduoduo.appcore.app.AppInfo;
import com.valdanor.pinduoduo.papm.core.PapmCore;
import com.valdanor.pinduoduo.papm.util.CommonUtil;
import com.valdanor.pinduoduo.crash.info.DeviceInfoCache;
import com.valdanor.pinduoduo.papm.util.DeviceInfoUtils;

import com.valdanor.pinduoduo.crash.callback.DeviceInfoProvider;
import app.obtedor.util.PapmUtils;


import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.UUID;

@Keep
public class ExtraInfo {
    @SerializedName("id")
    private String id; // 唯一标识
    @SerializedName("category")
    private int category; // (int) 异常分类
    @SerializedName("eventType")
    private String eventType; // 事件类型
    @SerializedName("eventTime")
    private long eventTime; // 事件时间
    @SerializedName("bundleId")
    private String bundleId; // 包名
    @SerializedName("platform")
    private String platform; // 平台
    @SerializedName("appVersion")
    private String appVersion; // 版本
    @SerializedName("buildNo")
    private String buildNo; // 版本号
    @SerializedName("channel")
    private String channel; // 渠道号
    @SerializedName("internalNo")
    private String internalNo; // 内部编号
    @SerializedName("subType")
    private String subType; // 子类型
    @SerializedName("deviceId")
    private String deviceId;
    @SerializedName("osVer")
    private String osVer; // 手机发行版本
    @SerializedName("rom")
    private String rom; // 手机版本
    @SerializedName("brand")
    private String brand; // 品牌
    @SerializedName("manufacture")
    private String  manufacture; // 制造商
    @SerializedName("model")
    private String model; // 型号
    @SerializedName("freeMemory")
    private float freeMemory; // 手机可用内存
    @SerializedName("memorySize")
    private long memorySize;// 手机总内存
    @SerializedName("freeStorageSize")
    private float freeStorageSize; // 手机可用存储
    @SerializedName("androidId")
    private String androidId;
    @SerializedName("cpuArch")
    private String cpuArch; // cpu架构
    @SerializedName("rootFlag")
    private boolean rootFlag; // 是否root
    @SerializedName("debug")
    private boolean debug; // 是否debug包
    @SerializedName("ip")
    private String ip; // ip
    @SerializedName("uid")
    private String uid; // 用户uid
    @SerializedName("ua")
    private String ua; // sdk session 字段
    @SerializedName("liveTime")
    private long liveTime; // 开启时长
    @SerializedName("reportTime")
    private long reportTime; // 上报时间
    @SerializedName("processName")
    private String processName; // 进程名称
    @SerializedName("isForeground")
    private boolean isForeground; // 当前进程是否前台
    @SerializedName("type")
    private String type; // 上报类型
    @SerializedName("appId")
    private String appId;

    /**
     * Gathers every field once, at construction.
     */
    private ExtraInfo() {
        // Both values are dereferenced without a null check, so a PapmCore without config or
        // application makes the constructor throw NullPointerException.
        DeviceInfoProvider deviceInfo = PapmCore.getInstance().config;
        final Context cxt = PapmCore.getInstance().application;

        String appVersionName = AppInfo.getVersionName();

        // A random UUID's 36-character text minus its four hyphens leaves 32 hex digits, e.g.
        // 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
        this.id = UUID.randomUUID().toString().replace("-", "");
        this.bundleId = cxt.getPackageName();
        this.channel = DeviceInfoUtils.getChannel();
        this.uid = deviceInfo.getDuoId();
        this.appVersion  = appVersionName;
        // buildNo is filled from the config's getChannel, a different source from the channel
        // field set above.
        this.buildNo  = PapmCore.getInstance().config.getChannel();
        this.appId = "91";
        this.subType = "";
        this.internalNo = DeviceInfoCache.getInstance().getInternalNo();
        // deviceId holds the cached device model here, while androidId below holds the cache's
        // device id.
        this.deviceId  = DeviceInfoCache.getInstance().getDeviceModel();
        this.osVer  = Build.VERSION.RELEASE;

        this.rom = Build.DISPLAY;
        this.platform  =  "ANDROID";
        this.brand = CommonUtil.getBrand();
        this.manufacture = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.freeMemory = DeviceInfoUtils.getAvailMemory(cxt);
        this.memorySize = DeviceInfoUtils.getTotalMemory(cxt);
        this.freeStorageSize = DeviceInfoUtils.getAvailableStorage();
        this.androidId = DeviceInfoCache.getInstance().getDeviceId();
        this.cpuArch = Build.CPU_ABI;
        this.rootFlag = DeviceInfoCache.getInstance().isRooted();

        long start = System.currentTimeMillis();
        boolean sIpv6 = false;
        String sIp = null;
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            // Stays null when no interface yields a qualifying address, and then ip ends up null.
            InetAddress ipAddress = null;
            // first non-local IPv4 address over all interfaces
            network_interface_loop:
            while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
                Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                while (inetAddresses != null && inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();

                    // IPv6 addresses are never chosen, whatever their scope.
                    if (!(inetAddress instanceof Inet4Address)) {
                        continue;
                    }
                    if (inetAddress.isAnyLocalAddress() || inetAddress.isLinkLocalAddress() || inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    ipAddress = inetAddress;
                    // The labelled break leaves both loops, so the first match in enumeration
                    // order wins even if later interfaces also have addresses.
                    break network_interface_loop;
                }
            }
            if (ipAddress != null) {
                String addressWithNamespace = ipAddress.getHostAddress();
                int index = addressWithNamespace.indexOf('%');
                sIp = index > 0 ? addressWithNamespace.substring(0, index) : addressWithNamespace;
            }
            PapmUtils.logInfo("Papm.NetUtils", String.format("getLocalIPAddress cost:%d, v6:%s ipAddr:%s", (System.currentTimeMillis() - start), sIpv6, sIp));
        } catch (SocketException e) {
            // A SocketException only costs the IP: it is logged with the elapsed time and
            // construction goes on with ip null.
            PapmUtils.logInfo("Papm.NetUtils", String.format("getNetworkInterfaces cost:%d e:%s", (System.currentTimeMillis() - start), e.toString()));
        }

        this.ip = sIp;
        this.ua = deviceInfo.getSessionId();
        this.processName = CommonUtil.getProcessName(cxt);
        // Foreground state, like every field here, is taken once at construction and not
        // refreshed.
        this.isForeground = CommonUtil.isAppInForeground(cxt);
        this.debug = DeviceInfoCache.getInstance().isDebuggable();
    }
}
