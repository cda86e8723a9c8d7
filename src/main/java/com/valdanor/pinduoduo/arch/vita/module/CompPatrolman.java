package com.valdanor.pinduoduo.arch.vita.module;

/**
 * Checks the installed components once the app is idle.
 */
public interface CompPatrolman {
    void startPatrol();
}
