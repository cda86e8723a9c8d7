/*
 * Collects the client and device values that describe a session, such as app version, device id,
 * etag, cookie and network type, all as strings passed through one constructor. isValid decides
 * whether the set is complete enough to use, and toString prints every field for logging.
 */
package com.valdanor.basiccomponent.titan.jni.DataStructure;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class SessionConfig {
    public String app_version;
    public String device_id;
    public String etag;
    public String user_agent;
    public String cookie;
    public String os;
    public String channel;
    public String config_version;
    public String manufacturer;
    public String model;
    public String net_type;
    public String os_version;
    public String custom_payload;

    public SessionConfig(String app_version, String device_id, String etag, String user_agent, String cookie, String os, String channel, String config_version, String manufacturer, String model, String net_type, String os_version, String custom_payload) {
        this.app_version = app_version;
        this.device_id = device_id;
        this.etag = etag;
        this.user_agent = user_agent;
        this.cookie = cookie;
        this.os = os;
        this.channel = channel;
        this.config_version = config_version;
        this.manufacturer = manufacturer;
        this.model = model;
        this.net_type = net_type;
        this.os_version = os_version;
        this.custom_payload = custom_payload;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so each of the six checked fields must be
     * non-null and non-empty; channel, config_version, manufacturer, model, net_type, os_version
     * and custom_payload may be null. For example, a config with every field set but an empty
     * cookie returns false.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(device_id)
                && !TextUtils.isEmpty(etag)
                && !TextUtils.isEmpty(os)
                && !TextUtils.isEmpty(cookie)
                && !TextUtils.isEmpty(app_version)
                && !TextUtils.isEmpty(user_agent);
    }


    @Override
    public String toString() {
        // A null field shows up as the text null inside the quotes.
        return "SessionConfig{" +
                "app_version='" + app_version + '\'' +
                ", device_id='" + device_id + '\'' +
                ", etag='" + etag + '\'' +
                ", user_agent='" + user_agent + '\'' +
                ", cookie='" + cookie + '\'' +
                ", os='" + os + '\'' +
                ", channel='" + channel + '\'' +
                ", config_version='" + config_version + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", net_type='" + net_type + '\'' +
                ", os_version='" + os_version + '\'' +
                ", custom_payload='" + custom_payload + '\'' +
                '}';
    }
}
