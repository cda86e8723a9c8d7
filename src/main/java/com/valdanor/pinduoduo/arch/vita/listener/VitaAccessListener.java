package com.valdanor.pinduoduo.arch.vita.listener;

import androidx.annotation.NonNull;

import com.valdanor.pinduoduo.arch.vita.base.CompIdVer;

import java.util.List;

/**
 * Told which component versions were read.
 */
public interface VitaAccessListener {
    /**
     * One call may report several component versions at once.
     */
    void onCompAccess(@NonNull List<CompIdVer> compIdVers);
}
