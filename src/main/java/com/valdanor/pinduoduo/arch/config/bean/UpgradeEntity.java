package com.valdanor.pinduoduo.arch.config.bean;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Describes one config upgrade from localCv to newCv; fullMd5 and newCvv are set later through
 * set().
 */
public class UpgradeEntity implements Serializable {
    public String localCv;
    public String newCv;
    public String newCvv;
    public boolean usingDiff;
    public String fullMd5;
    public String downloadUrl;

    public String transactionId;
    public boolean isDegrade;

    /**
     * How the new cv became known (the trigger source).
     */
    public String perceiveType;
    public boolean isMutilProcessSupport;
    /**
     * Times in elapsed-realtime millis: when the update began, and each step's cost.
     */
    public long updateStartTime;
    public long startTime;
    public long downloadTime;
    public long verifySignTime;
    public long decryptTime;
    public long decompressTime;
    public long diffTime;
    /**
     * Why and when the update fell back from a diff to a full download.
     */
    public String downgradeType;
    public long downgradePreTime;

    /**
     * An update to newCv perceived through perceiveType, starting at updateStartTime.
     */
    public UpgradeEntity(String newCv, String perceiveType, long updateStartTime) {
        this.newCv = newCv;
        this.perceiveType = perceiveType;
        this.updateStartTime = updateStartTime;
    }

    public UpgradeEntity(String localCv, String newCv, boolean usingDiff, String transactionId, boolean isDegrade, String downloadUrl) {
        set(localCv, newCv, usingDiff, transactionId, isDegrade, downloadUrl);
    }

    /**
     * Fills in the attempt's versions, mode and download url once they are known.
     */
    public void set(String localCv, String newCv, boolean usingDiff, String transactionId, boolean isDegrade, String downloadUrl) {
        this.localCv = localCv;
        this.newCv = newCv;
        this.usingDiff = usingDiff;
        this.transactionId = transactionId;
        this.isDegrade = isDegrade;
        this.downloadUrl = downloadUrl;
    }

    public void set(String fullMd5, String newCvv) {
        this.fullMd5 = fullMd5;
        this.newCvv = newCvv;
    }

    @NonNull
    @Override
    public String toString() {
        // The fields run together without separators, and transactionId and isDegrade are left
        // out.
        return "UpgradeEntity{" +
                "localCv='" + localCv + '\'' +
                "newCv='" + newCv + '\'' +
                "usingDiff=" + usingDiff +
                "fullMd5='" + fullMd5 + '\'' +
                "newCvv='" + newCvv + '\'' +
                "downloadUrl='" + downloadUrl + '\'' +
                '}';
    }

    public Map<String, String> toMap() {
        // Holds at most six entries; downloadUrl is added only when non-empty, and null values for
        // the other fields are kept.
        Map<String, String> upgradeEntityMap = new HashMap<>(5);
        upgradeEntityMap.put("localCv", localCv);
        upgradeEntityMap.put("newCv", newCv);
        upgradeEntityMap.put("usingDiff", String.valueOf(usingDiff));
        upgradeEntityMap.put("fullMd5", fullMd5);
        upgradeEntityMap.put("newCvv", newCvv);
        if (!TextUtils.isEmpty(downloadUrl)) {
            upgradeEntityMap.put("downloadUrl", downloadUrl);
        }
        return upgradeEntityMap;
    }
}
