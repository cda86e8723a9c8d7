/*
 * Holds per-player values in three keyed maps, for text, float and long values, under a log id;
 * getFloat and the setters read and write the maps directly.
 */
package media.av.app.player.monitor;

import android.text.TextUtils;

import com.media.tronplayer.util.InnerPlayerGreyUtil;

import java.util.HashMap;

public class PlayerProperties {

    /**
     * 日志 ID
     */
    public final String logId;
    /**
     * 字符串类型缓存
     */
    public final HashMap<String, String> strings;
    /**
     * 浮点类型缓存
     */
    public final HashMap<String, Float> floats;
    /**
     * long 整型值缓存
     */
    public final HashMap<String, Long> longs;
    public boolean changed;

    /**
     * Read once, when the class loads, from the cached experiment flag.
     */
    public static final boolean reportUrlFixEnabled = InnerPlayerGreyUtil.isABWithMemCache("ab_report_url_fix_0646", false);

    /**
     * 构造函数
     */
    public PlayerProperties() {
        this.logId    = "" + this.hashCode();
        this.strings  = new HashMap<>();
        this.floats   = new HashMap<>();
        this.longs    = new HashMap<>();
        this.changed  = false;
    }

    /**
     * Returns -1.0f for a missing key or a stored null, so a caller cannot tell those apart from a
     * stored -1.
     */
    public float getFloat(String key) {
        if (this.floats.containsKey(key)) {
            Float aFloat = this.floats.get(key);
            if (aFloat != null) {
                return aFloat;
            }
        }
        return -1.0f;
    }

    public void setFloat(String key, float value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        this.floats.put(key, value);
    }

    public void setString(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // An empty or null value is dropped rather than stored, so it never clears an existing
        // entry.
        if (TextUtils.isEmpty(value)) {
            return;
        }
        this.strings.put(key, value);
    }

}
