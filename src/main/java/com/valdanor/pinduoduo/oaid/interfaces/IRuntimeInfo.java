package com.valdanor.pinduoduo.oaid.interfaces;

public interface IRuntimeInfo {
    /**
     * Lets the oaid code ask about its process without doing its own lookup.
     */
    boolean isTitanProcess();
}
