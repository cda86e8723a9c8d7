/*
 * Picks a stream marked default from a list and keeps class-wide counters whose parity steps with
 * each request. The four flags are read per instance at construction; pickDefault gates
 * pickDefaultStream and pickScenarioRep decides whether scenario counters replace defaultCounter.
 * nextCount holds a lock shared by all instances while it chooses a counter and steps it.
 */
package app.player.playinfo;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_foundation.playcontrol.data.BitStream;

import app.obtedor.util.PapmUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class StreamPicker {
    /**
     * Static, so nextCount calls on every instance go through one monitor.
     */
    public static final Object lock = new Object();

    public static final AtomicLong sharedCounter = new AtomicLong();
    public static AtomicLong defaultCounter = new AtomicLong();
    public static AtomicLong matchedCounter = new AtomicLong(0L);

    public static AtomicLong typedCounter = new AtomicLong(0L);
    public boolean pickScenarioRep = InnerPlayerGreyUtil.isABWithMemCache("ab_picker_scnario_rep_6450", false);
    public boolean pickDefault = InnerPlayerGreyUtil.isABWithMemCache("ab_pick_default_6490", false);
    public boolean liveNoWifiPick = InnerPlayerGreyUtil.isABWithMemCache("ab_live_nowifi_pick_6490", false);
    public boolean addDownParams = InnerPlayerGreyUtil.isABWithMemCache("ab_add_down_params_6500", false);

    public final BitStream pickDefaultStream(List<BitStream> bitStreams) {
        // Returns the first default stream in list order, or null when the list is empty, the flag
        // is off or no stream is marked default.
        if (!bitStreams.isEmpty() && pickDefault) {
            Iterator<BitStream> it = bitStreams.iterator();
            while (it.hasNext()) {
                BitStream bs = it.next();
                if (bs.isDefault) {
                    return bs;
                }
            }
        }
        return null;
    }

    public final AtomicLong selectCounter(int cacheState, int networkState) {
        // Cache states 2 and 3 get typedCounter when pickScenarioRep is on. Other states get
        // matchedCounter only when PapmUtils.isLiveScene is true and the flag is on; everything
        // else uses defaultCounter.
        boolean isAB = cacheState == 2 || cacheState == 3;
        if (isAB) {
            return pickScenarioRep ? typedCounter : defaultCounter;
        }
        if (!PapmUtils.isLiveScene(networkState)) {
            return defaultCounter;
        }
        return pickScenarioRep ? matchedCounter : defaultCounter;
    }

    /**
     * flag true moves an even count to the next odd value and flag false moves an odd count to the
     * next even value; otherwise the count comes back unchanged. From 4: true gives 5, true again
     * stays 5, false gives 6; from 0, false returns 0.
     */
    public final long nextCount(int cacheState, int networkState, boolean flag) {
        // Holding the lock keeps the parity check and the increment together across threads; the
        // AtomicLong alone makes only each single call atomic.
        synchronized (lock) {
            AtomicLong counter = selectCounter(cacheState, networkState);
            if (counter.get() == 0) {
                if (flag) return counter.incrementAndGet();
            } else if (counter.get() % 2 == 0) {
                if (flag) return counter.incrementAndGet();
            } else if (!flag) {
                return counter.incrementAndGet();
            }
            return counter.get();
        }
    }


}
