/*
 * Module service contract for debug tooling that attaches a heads-up display to a given non-null
 * player session.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.debug;

import androidx.annotation.NonNull;

import app.player.session.PlayerSession;

import com.valdanor.router.ModuleService;

public interface IDebugService extends ModuleService {

    /**
     * 添加 HUD
     *
     * @param playerSession 基础会话 session
     */
    void addHudCover(@NonNull PlayerSession playerSession);
}
