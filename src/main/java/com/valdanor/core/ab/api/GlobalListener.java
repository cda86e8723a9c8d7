package com.valdanor.core.ab.api;

/**
 * Registered with {@link IAbTest} to hear of changes to any experiment.
 */
public interface GlobalListener {
}
