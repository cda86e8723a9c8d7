/*
 * Tracks the playback position from long_cur_pos on event -99019 and resets it to 0 on -99118 or
 * -99007; other events leave it unchanged.
 */
package app.player.module;

import android.os.Bundle;

import app.player.session.PlayerHost;
import player.capability.BaseCapability;

/**
 * 记录当前播放位置，开始或结束时归零
 */

public class PositionTrackingModule extends BaseCapability {
    public long currentPosition;

    public PositionTrackingModule(PlayerHost player) {
        super(player);
    }

    @Override
    public void onEvent(int event, Bundle param) {
        switch (event) {
            case -99019:
                // A null bundle keeps the last known position.
                if (param != null) {
                    currentPosition = param.getLong("long_cur_pos");
                }
                break;
            case -99118:
            case -99007:
                currentPosition = 0;
                break;
            default:
                break;
        }
    }
}
