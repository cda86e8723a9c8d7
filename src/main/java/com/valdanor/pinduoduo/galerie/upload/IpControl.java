package com.valdanor.pinduoduo.galerie.upload;

import android.text.TextUtils;

import com.valdanor.core.log.Logger;
import com.valdanor.pinduoduo.papm.util.JsonUtils;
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

    public static final class IpSwitch {

    }

    /**
     * control if ip replacement works
     */
    private IpControl() {
        String ipConfig = UploadConfigManager.Holder.INSTANCE.ipConfig;
        // Any config string that parses as IpSwitch sets both values to 0.
        if (!TextUtils.isEmpty(ipConfig) && (JsonUtils.fromJson(ipConfig, IpSwitch.class)) != null) {
            ipRetryGap = 0;
            ipRetryOffset = 0;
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
            // With ipRetryGap at 0 the modulo throws ArithmeticException. That is caught below, so
            // the method returns false for every retry count.
            isIpAvailable = retryCount > 0 && retryCount % ipRetryGap == ipRetryOffset;
        } catch (Exception e) {
            Logger.e(TAG, "isReplaceIpAvailable exception:%s", e.toString());
            return isIpAvailable;
        }
        return isIpAvailable;
    }
}
