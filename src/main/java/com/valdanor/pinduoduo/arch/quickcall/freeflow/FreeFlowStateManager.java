/*
 * Holds a public free-flow state that starts as UNKNOW; the nested enum gives each state an int
 * code, -1 for UNKNOW, 0 for NO_FREEFLOW and 1 for FREEFLOW.
 */
package com.valdanor.pinduoduo.arch.quickcall.freeflow;

import java.util.concurrent.CopyOnWriteArrayList;

public class FreeFlowStateManager {
    public static FreeFlowStateManager instance;
    public FreeFlowStateEnmu state;

    public FreeFlowStateManager() {
        this.state = FreeFlowStateEnmu.UNKNOW;
        new CopyOnWriteArrayList<>();
    }

    public enum FreeFlowStateEnmu {
        UNKNOW(-1),
        NO_FREEFLOW(0),
        FREEFLOW(1);

        private int value;

        FreeFlowStateEnmu(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
