/*
 * Carries a device identifier and a user-agent string in public fields that the constructor sets
 * and that stay writable afterwards.
 */
package com.valdanor.basiccomponent.titan.info;

public class DeviceInfo {
    // titan device id
    public String titanId;
    public String userAgent;

    public DeviceInfo(String titanId, String userAgent) {
        this.titanId = titanId;
        this.userAgent = userAgent;
    }




    @Override
    public String toString() {
        return "DeviceInfo{" +
                "pddId='" + titanId + '\'' +
                ", userAgent='" + userAgent + '\'' +
                '}';
    }
}
