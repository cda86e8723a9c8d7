/*
 * Turns one playback event into a string map and a float map and sends both to the tracker, adding
 * per-event fields chosen by the numeric event code. The instance keeps stall and seek counters
 * and running averages between calls, so one playback's events must go through the same reporter
 * in order for the indices and averages to line up. Events 10 and 11 reset that state, while
 * sequenceId from ReporterBase keeps counting. Each report is logged, then routed to a timing or
 * an event track by its play_scenario value.
 */
package player.report;

import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import app.obtedor.util.PapmUtils;
import app.shell.TrackerShell;

import java.util.HashMap;

public class EventReporter extends ReporterBase {
    public String tag = "";
    /**
     * Cumulative stall total seen at the last counted stall; each new total is compared against it
     * to get the length of the latest stall.
     */
    public float lastStallDuration = 0;
    /**
     * Only meaningful inside event 4, where it is zeroed before and after use.
     */
    public long playingDuration = 0;
    /**
     * Running means over the counted stalls, kept as whole numbers because of long division.
     */
    public long avgStallDuration;
    public long avgPlayingDuration;
    /**
     * Stalls counted since the last reset; it is also the index attached to the next counted
     * stall.
     */
    public int stallCount = 0;
    public int seekBufferingCount = 0;
    public int accurateSeekCount = 0;


    public EventReporter() {
        // The identity hash tells log lines from different reporters apart.
        this.tag = hashCode() + "";
    }

    /**
     * The input maps are copied into fresh maps before fields are added, but events 16 and 18 also
     * remove their keys from the caller's intVariance. Several events read intVariance or extra
     * directly, so those maps must not be null for those codes.
     */
    public void reportEvent(int event, HashMap<String, String> stringVariance, HashMap<String, Float> intVariance, HashMap<String, Long> extra) {
        HashMap<String, String> stringInfo = new HashMap<>();
        HashMap<String, Float> intInfo = new HashMap<>();

        PapmUtils.copyStringFields(stringVariance, stringInfo);
        PapmUtils.copyFloatFields(intVariance, intInfo);
        switch (event) {
            case 3:
                intInfo.put("stall_index", (float) stallCount);
                break;
            case 4: {
                Float stallDuration = intVariance.get("old_stall_duration");
                playingDuration = 0;
                // The stored value is treated as a start time in milliseconds, so playingDuration
                // is the time elapsed since then.
                Long increment = extra.get("old_playing_duration");
                if (null != increment) {
                    playingDuration = System.currentTimeMillis() - increment;
                }
                // A stall counts only when the cumulative total grew and play time elapsed, so a
                // repeated or smaller total is not counted twice.
                if (stallDuration != null && stallDuration > lastStallDuration && playingDuration > 0) {
                    float dStall = stallDuration - lastStallDuration;
                    lastStallDuration = stallDuration;
                    // running averages over the reported stalls
                    avgStallDuration = (avgStallDuration * (long) stallCount + (long) dStall) / (stallCount + 1);
                    avgPlayingDuration = (avgPlayingDuration * (long) stallCount + playingDuration) / (stallCount + 1);
                    intInfo.put("stall_duration_ps", dStall);
                    intInfo.put("playing_duration_ps", (float) playingDuration);
                    // The index is taken before the increment, so the first counted stall is
                    // reported as 0.
                    intInfo.put("stall_index", (float) stallCount);
                    stallCount++;
                }
                playingDuration = 0;
                break;
            }
            case 18:
                intInfo.put("accurate_seek_duration", PapmUtils.floatOrZero(intVariance.get("accurate_seek_duration")));
                intInfo.put("accurate_seek_result", PapmUtils.floatOrZero(intVariance.get("accurate_seek_result")));
                // Post-increment, so the first accurate seek after a reset is reported with index
                // 0.
                intInfo.put("accurate_seek_index", (float) accurateSeekCount++);
                // Read keys are removed from the caller's map, not from intInfo.
                intVariance.remove("accurate_seek_duration");
                intVariance.remove("accurate_seek_result");
                break;
            case 16:
                intInfo.put("seek_buffering_duration", PapmUtils.floatOrZero(intVariance.get("seek_buffering_duration")));
                intInfo.put("seek_dst_pos", PapmUtils.floatOrZero(intVariance.get("seek_dst_pos")));
                intInfo.put("seek_buffering_index", (float) seekBufferingCount++);
                intVariance.remove("seek_buffering_duration");
                intVariance.remove("seek_dst_pos");
                break;
            case 14:
                // Event 14 always sends both bitrate fields as 0.
                intInfo.put("cur_btr", 0f);
                intInfo.put("nxt_btr", 0f);
                break;
            case 13:
                intInfo.put("enter_fg_time", PapmUtils.longToFloatOrZero(extra.get("enter_fg_time")));
                intInfo.put("enter_bg_duration", PapmUtils.longToFloatOrZero(extra.get("enter_bg_duration")));
                break;
            case 12:
                intInfo.put("enter_bg_time", PapmUtils.longToFloatOrZero(extra.get("enter_bg_time")));
                break;
            case 10:
                intInfo.put("error_code", intVariance.get("error_code"));
                stringInfo.put("error_code_str", stringVariance.get("error_code_str"));
                // an error also reports the play durations and resets the counters
            case 11:
                intInfo.put("stall_duration", intVariance.get("stall_duration"));
                intInfo.put("slow_play_duration", intVariance.get("slow_play_duration"));
                intInfo.put("fast_play_duration", intVariance.get("fast_play_duration"));
                intInfo.put("abnormal_total_stall_duration", intVariance.get("abnormal_total_stall_duration"));

                // Reached directly for event 11 or by fall-through from 10; the reset makes the
                // next playback's indices start again at 0.
                stallCount = 0;
                lastStallDuration = 0;
                playingDuration = 0;
                avgStallDuration = 0;
                avgPlayingDuration = 0;
                accurateSeekCount = 0;
                seekBufferingCount = 0;
                break;
        }

        // Put last, so event and sequence_id override any same-named keys copied from the input;
        // the pre-increment makes the first report 1.
        intInfo.put("event", (float) event);
        intInfo.put("sequence_id", (float) ++sequenceId);

        PlayerLogger.i("PlayerEventReporter", tag, "report event map is " + stringInfo + "\n" + intInfo);

        Float playScenario = intInfo.get("play_scenario");
        // Example: play_scenario 2 goes to trackTiming 10336; 1, 3 or a missing value go to
        // trackEvent 70036.
        boolean isFuncScreen = playScenario != null && playScenario != 1 && playScenario != 3;
        if (isFuncScreen) {
            TrackerShell.getInstance().trackTiming(10336, stringInfo, intInfo);
        } else {
            TrackerShell.getInstance().trackEvent(70036, stringInfo, intInfo);
        }
    }
}
