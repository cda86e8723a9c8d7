package media.player.state;

import com.media.tronplayer.util.InnerPlayerGreyUtil;
import com.valdanor.pdd_av_fundation.pddplayer.util.PlayerLogger;

import java.util.LinkedList;

/**
 * Keeps two newest-first histories of integer states, one for requested target states and one for
 * reported player states, plus the latest accepted value in currentState. Each method that touches
 * the lists is synchronized on the instance, while currentState is volatile so it can be read
 * without the lock. isTargetStateReady combines both histories into one readiness answer.
 */
public class VideoStateManager {

    public String tag = hashCode() + "";

    public LinkedList<Integer> targetStates = new LinkedList<>();

    public LinkedList<Integer> playerStates = new LinkedList<>();

    volatile public int currentState;

    synchronized public void clearStates() {

        PlayerLogger.i("VideoStateManager", tag, "clearStates");
        targetStates.clear();
        playerStates.clear();
    }

    synchronized public boolean containsPlayerState(int s) {
        return playerStates.contains(s);
    }

    synchronized public boolean containsTargetState(int s) {
        return targetStates.contains(s);
    }

    /**
     * True when the newest target is 20001, the targets contain -20002 but not -20004, and the
     * players contain neither -20003 nor 20003. For example, targets [20001, -20002] with no
     * player states gives true, and adding player state 20003 makes it false.
     */
    synchronized public boolean isTargetStateReady() {

        boolean needStart = targetStates.size() > 0 && targetStates.getFirst() == 20001
                && targetStates.contains(-20002) && !targetStates.contains(-20004);
        boolean isPlayerStop = playerStates.contains(-20003) || playerStates.contains(20003);

        return needStart && !isPlayerStop;
    }

    synchronized public void pushPlayerState(int state) {

        // addFirst keeps the newest state at the head; the list grows until clearStates runs.
        playerStates.addFirst(state);
        currentState = state;
        PlayerLogger.i("VideoStateManager", tag, "pushPlayerState: " + state);
    }


    /**
     * When the push is dropped, currentState keeps its earlier value but the log line still
     * reports the state.
     */
    synchronized public void pushTargetState(int state) {

        if (!targetStates.isEmpty()) {
            // 队首为 -20005 时不再入队
            if (targetStates.getFirst() != -20005) {
                // 进入 20001 时移除播放器状态 20003
                if (state == 20001) {
                    LinkedList<Integer> s = new LinkedList();
                    s.addFirst(20003);
                    // removeAll drops every occurrence of 20003, not only the newest one.
                    playerStates.removeAll(s);
                }
                // 灰度开启时，-20002 直接清空队列
                if (InnerPlayerGreyUtil.enableTargetStateOpt()) {
                    if (state == -20002) {
                        // This also empties the player history and re-enters the same monitor, so
                        // -20002 ends up as the only target.
                        clearStates();
                    }
                }

                targetStates.addFirst(state);
                currentState = state;
            }
        } else {
            targetStates.addFirst(state);
            currentState = state;
        }
        PlayerLogger.i("VideoStateManager", tag, "pushTargetState: " + state);
    }


}
