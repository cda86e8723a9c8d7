package com.valdanor.pinduoduo.titan_annotations;

/**
 * A process that can receive long-link pushes.
 */
public enum TitanPushProcess {
    MAIN;

    /** The name the handler registry keeps for the process. */
    public String getName() {
        // Equals the constant's name, so renaming MAIN changes the registry key.
        return name();
    }
}
