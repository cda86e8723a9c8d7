/*
 * FrameLayout that inflates the HUD layout into itself and wires the close button to a
 * CloseClickListener given this view. It keeps the table from that layout for callers to fill and
 * holds a Callback whose onClose is exposed for close handling.
 */
package com.valdanor.pdd_av_foundation.pddplayerkit.hud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TableLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdanor.pdd_av_foundation.pddplayerkit.R$id;
import com.valdanor.pdd_av_foundation.pddplayerkit.R$layout;

import h.l.d.a.e.CloseClickListener;

public class PDDPlayerKitHudView extends FrameLayout {
    public TableLayout tableLayout;

    public Callback callback;

    public interface Callback {
        void onClose();
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own fields
     * are initialised.
     */
    public int getLayoutResId() {
        return R$layout.pddplayerkit_hud_view;
    }

    public TableLayout getTableLayout() {
        return tableLayout;
    }

    public void setHudViewCallback(Callback callback) {
        this.callback = callback;
    }

    public PDDPlayerKitHudView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PDDPlayerKitHudView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation must come first: both findViewById lookups below search the views it attaches
        // to this layout.
        LayoutInflater.from(getContext()).inflate(getLayoutResId(), this, true);

        findViewById(R$id.close_hud).setOnClickListener(new CloseClickListener(this));

        // Keeps a reference to the layout's table so callers can reach it through getTableLayout.
        tableLayout = findViewById(R$id.hud_layout);
    }

}
