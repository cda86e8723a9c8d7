/*
 * Reads a core-version blacklist from an experiment value once at init and answers whether a given
 * core version falls inside any blacklisted range. No update listener is registered, so the parsed
 * config stays fixed after init; missing, empty or invalid input leaves it null and blocks
 * nothing.
 */
package garnolix.config;

import android.text.TextUtils;

import com.android.meco.base.config.MecoConfigDelegate;

import meco.core.utils.MecoCoreUtil;
import meco.logger.MLog;
import meco.statistic.idkey.impl.DowngradeReport;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MecoMonicaCenter {

    private JSONObject config;

    private static final String CORE_NOT_SUPPORT_CONFIG_KEY = "meco_core_not_support_config";

    private static final String MONICA_CORE_CONFIG_KEY = "mc_meco_core_config_5810";

    private static final String TAG = "Meco.MecoMonicaCenter";

    /**
     * The holder class is loaded, and the instance created, only when getInstance is first called.
     */
    public static class InstanceHolder {
        private static final MecoMonicaCenter INSTANCE = new MecoMonicaCenter();

        private InstanceHolder() {
        }

        public static MecoMonicaCenter getInstance() {
            return INSTANCE;
        }

    }

    public static MecoMonicaCenter getInstance() {
        return InstanceHolder.getInstance();
    }

    private MecoMonicaCenter() {
    }

    public void init(MecoConfigDelegate mecoConfigDelegate) {
        if (null != mecoConfigDelegate) {
            String monicaExpValue = mecoConfigDelegate.getMonikaExpValue(MONICA_CORE_CONFIG_KEY, "");
            parseMonicaValue(monicaExpValue);
        } else {
            MLog.i(TAG, "init: mecoConfigDelegate is null");
        }
    }

    // 对mecoCore版本做处理
    public boolean isMecoCoreVersionDisabled(String mecoCoreVer) {
        // A true result means the version is blacklisted, and a downgrade is reported before
        // returning.
        if (isMecoCoreVersionBlocked(mecoCoreVer)) {
            MLog.i(TAG, "isMecoCoreVersionDisabled: disable mecoCoreVer %s", mecoCoreVer);
            DowngradeReport.mecoCoreVersionBlackListNotSupport();
            return true;
        }
        MLog.i(TAG, "isMecoCoreVersionDisabled: enable mecoCoreVer %s", mecoCoreVer);
        return false;
    }


    /**
     * Returns false for an empty version, a missing config or an empty list; otherwise true when
     * the version lies inside any inclusive sv_min to sv_max range.
     */
    private boolean isMecoCoreVersionBlocked(String mecoVersion) {
        if (TextUtils.isEmpty(mecoVersion)) {
            MLog.i(TAG, "isMecoCoreVersionMatch : mecoVersion is null");
            return false;
        }
        if (config == null || !config.has(CORE_NOT_SUPPORT_CONFIG_KEY)) {
            MLog.i(TAG, "config is null");
            return false;
        }
        JSONArray mecoCoreList = config.optJSONArray(CORE_NOT_SUPPORT_CONFIG_KEY);
        if (mecoCoreList == null || mecoCoreList.length() == 0) {
            MLog.i(TAG, "isMecoCoreVersionMatch : null, or mecoCoreBlackList.length == 0, return false");
            return false;
        }

        MLog.i(TAG, "isMecoCoreVersionMatch : mecoCoreBlackList :%s", mecoCoreList);

        for (int i = 0; i < mecoCoreList.length(); i++) {
            // This local config is the list entry and shadows the field of the same name for the
            // rest of the loop.
            JSONObject config = mecoCoreList.optJSONObject(i);
            if (config != null) {
                // Only string bounds are read, with no fallback to integer min and max; a missing
                // field yields an empty string passed to compareSemanticVersion as is.
                String min = config.optString("sv_min");
                String max = config.optString("sv_max");
                if ((MecoCoreUtil.compareSemanticVersion(mecoVersion, min) >= 0) &&
                        (MecoCoreUtil.compareSemanticVersion(max, mecoVersion) >= 0)) {
                    MLog.i(TAG, "mecoVersion:%s not support, min:%s, max:%s", mecoVersion, min, max);
                    return true;
                }
            }
        }
        MLog.i(TAG, "isMecoCoreVersionMatch : mecoVersion not exists in mecoCoreBlackList");
        return false;
    }

    /**
     * Replaces config on each call; a JSONException or empty value leaves it null.
     */
    private void parseMonicaValue(String monicaExpValue) {
        if (TextUtils.isEmpty(monicaExpValue)) {
            MLog.i(TAG, "parseMecoMonicavalue: value is null");
            config = null;
        } else {
            try {
                config = new JSONObject(monicaExpValue);
                MLog.i(TAG, "parseMecoMonicavalue:%s", config);
            } catch (JSONException e) {
                config = null;
                MLog.e(TAG, "parseMecoMonicavalue:", e);
            }
        }
    }
}
