/*
 * Holds login credentials plus two extra identifiers in public, mutable fields.
 */
package com.valdanor.basiccomponent.titan.info;

import android.text.TextUtils;

public class AuthInfo {
    //用户ID
    public String uid;
    //用户token
    public String token;
    public String lat;
    public String mallId;

    public AuthInfo(String uid, String token, String lat, String mallId) {
        this.uid = uid;
        this.token = token;
        this.lat = lat;
        this.mallId = mallId;
    }

    /**
     * True only when uid and token are both non-null and non-empty, because TextUtils.isEmpty
     * returns true for null as well as for "".
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token);
    }




    @Override
    public String toString() {
        return "AuthInfo{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", lat='" + lat + '\'' +
                ", mallId='" + mallId + '\'' +
                '}';
    }
}
