package com.valdanor.pinduoduo.appstartup.components.startupcomplete;

/**
 * How far app start-up has come.
 */
public enum StartupStage {
    /**
     * This is the only stage there is, so it tells nothing about progress.
     */
    DEFAULT
}
