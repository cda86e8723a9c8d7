package com.valdanor.pinduoduo.galerie.upload;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.foundation.util.JsonUtils;
import com.valdanor.pinduoduo.galerie.upload.config.UploadConfigManager;

/**
 * Desc: <Br/>
 * controls when a replacement ip is used <br/>
 */
public class IpControl {

    private static final String TAG = "Galerie.Upload.IpControl";

    /**
     * Holder idiom: the instance and its config read are created lazily on first access to
     * INSTANCE.
     */
    public static class IpControlHolder {
        public static final IpControl INSTANCE = new IpControl();
    }

    /**
     * By default a replacement IP is used on odd retry counts (1, 3, 5…), since the count mod 2
     * must equal 1.
     */
    public int ipRetryGap = 2;
    public int ipRetryOffset = 1;

    /**
     * The galerie_upload.ip_strategy config, e.g. {"ipRetryGap": "2", "ipRetryOffset": "1"}.
     */
    public static final class IpSwitch {
        public String ipRetryGap;
        public String ipRetryOffset;
    }

    /**
     * control if ip replacement works
     */
    private IpControl() {
        String ipConfig = UploadConfigManager.Holder.INSTANCE.ipStrategyConfig;
        IpSwitch ipSwitch = TextUtils.isEmpty(ipConfig) ? null : JsonUtils.fromJson(ipConfig, IpSwitch.class);
        if (ipSwitch != null) {
            ipRetryGap = (int) UploadConfigManager.parseLong(ipSwitch.ipRetryGap, ipRetryGap);
            ipRetryOffset = (int) UploadConfigManager.parseLong(ipSwitch.ipRetryOffset, ipRetryOffset);
            Logger.d(TAG, "get ipRetryGap:%d, ipRetryOffset:%d", ipRetryGap, ipRetryOffset);
        }
    }

    /**
     * Determine whether to update the domain name according to the rules
     *
     * @param retryCount retry count
     * @return judgement
     */
    public boolean isReplaceIpAvailable(int retryCount) {
        boolean isIpAvailable = false;
        try {
            // A configured ipRetryGap of 0 makes the modulo throw ArithmeticException. That is
            // caught below, so the method then returns false for every retry count.
            isIpAvailable = retryCount > 0 && retryCount % ipRetryGap == ipRetryOffset;
        } catch (Exception e) {
            Logger.e(TAG, "isReplaceIpAvailable exception:%s", e.toString());
            return isIpAvailable;
        }
        return isIpAvailable;
    }
}
