/*
 * Mutable per-play settings with defaults set in the constructor: business and sub-business ids of
 * "*", scene 0, priority 1, speed level 1, unmuted and not started, with an empty option list and
 * an empty business context. parseBusinessContext merges a JSON object string into that context.
 */
package app.player.engine;

import android.text.TextUtils;

import com.valdanor.pdd_av_fundation.pddplayer.protocol.PlayerOption;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayControlState {
    public String tag;
    public List<PlayerOption> playOptions;
    public String businessId;
    public boolean muted;
    public String subBusinessId;
    public int sceneCode;
    public boolean useCache;
    public boolean started;
    public int priority;
    public int protocol;
    public boolean forceFlv;
    public int speedLevel;
    public long startTime;
    public JSONObject businessContext;
    public PlayControlState() {
        // Identity hash as a string, used as the tag on this object's log lines.
        this.tag = hashCode() + "";
        this.businessId = "*";
        this.subBusinessId = "*";
        this.sceneCode = 0;
        this.started = false;
        this.priority = 1;
        this.playOptions = new ArrayList<>();
        this.muted = false;
        this.speedLevel = 1;
        this.businessContext = new JSONObject();
    }

    /**
     * Merges rather than replaces: existing keys stay unless the input has the same key, which
     * overwrites. Every value is read with getString, so {"a":1} stores a as the string "1".
     */
    public void parseBusinessContext(String context) {
        if (!TextUtils.isEmpty(context)) {
            try {
                JSONObject json = new JSONObject(context);
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String val = json.getString(key);
                    businessContext.put(key, val);
                }
            } catch (JSONException e) {
                PlayerLogger.e("PlayControlState", tag, "parse businessContext failed");
            }
        } else {
            // A null argument also lands here, since TextUtils.isEmpty treats null as empty.
            PlayerLogger.e("PlayControlState", tag, "businessContext is empty");
        }
    }
}
