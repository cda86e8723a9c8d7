/*
 * Orders player listeners by priority, so sorting with it puts lower priorities first.
 */
package player.event;

import player.capability.PriorityCapability;

import java.util.Comparator;

public class PlayerPriorityComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Raw Comparator casts: any object that is not a PlayerListener throws ClassCastException.
        PlayerListener a = (PlayerListener) o1;
        PlayerListener b = (PlayerListener) o2;
        int pa = 0;
        int pb = 0;
        // 按优先级升序排序, 没有优先级的按 0 处理
        if (a instanceof PriorityCapability) {
            pa = ((PriorityCapability) a).getPriority();
        }
        if (b instanceof PriorityCapability) {
            pb = ((PriorityCapability) b).getPriority();
        }

        // Example: priority -1 sorts before a listener without the capability (0), which sorts
        // before priority 3. Integer.compare avoids the overflow that subtraction would give at
        // extreme values.
        return Integer.compare(pa, pb);
    }
}
