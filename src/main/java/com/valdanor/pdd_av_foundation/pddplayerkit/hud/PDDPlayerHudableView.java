/*
 * FrameLayout that, when an A/B flag read at construction is on, installs click and long-click
 * listeners built around itself. hudShowCallback and hudState are held on the view for code
 * holding a reference to it.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import h.l.a.a.AbTestCenter;
import h.l.d.a.e.HudClickListener;
import h.l.d.a.e.HudLongClickListener;
import h.l.d.a.e.HudShowCallback;

/**
 * 包含将手势转发给 HUD 的能力
 */
public class PDDPlayerHudableView extends FrameLayout {
    /**
     * hud 是否打开，由 AB 实验决定
     */
    public boolean isHudEnabled;

    public HudShowCallback hudShowCallback;

    // 状态设置
    public int hudState = 0;

    public void setPlayerHudShowCallback(HudShowCallback hudShowCallback) {
        this.hudShowCallback = hudShowCallback;
    }

    public PDDPlayerHudableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDDPlayerHudableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The flag is read once per construction and defaults to false, so later flag changes only
        // affect views created afterwards; when it is off, no HUD listeners are installed.
        isHudEnabled = AbTestCenter.getInstance().getBoolean("ab_is_show_hud_view_4850", false);
        if (isHudEnabled) {
            setOnClickListener(new HudClickListener(this));
            setOnLongClickListener(new HudLongClickListener(this));
        }
    }
}
