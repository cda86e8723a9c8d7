/*
 * Lays out a tab bar. The constructor adds one full-size inner LinearLayout with a white
 * background, and tab views are expected as children of that container, so getTabView(index) looks
 * up the container's child at that position. Callers fill the listeners and the tabItems list
 * through public fields. A value of -1 in selectedIndex or pendingIndex stands for no tab.
 */
package com.valdanor.tormero.uikit.widget.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valdanor.tormero.uikit.R;
import com.valdanor.pinduoduo.command_center.internal.CommandCommands;

import app.tabview.model.TabItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PddTabView extends LinearLayout {
    public Context context;

    public LinearLayout container;

    public int selectedIndex = -1;

    public int pendingIndex = -1;

    public void setTabListener(final TabListener tabListener) {
        this.tabListener = tabListener;
    }

    public TabListener tabListener;

    /**
     * Told of each click on a tab (TabClickListener reads it at click time); null clicks go
     * unanswered.
     */
    public OnTabClickListener onTabClickListener;

    public TabItemView getTabView(int index) {
        // The cast throws ClassCastException if the child at index isn't a TabItemView, and an
        // index outside the children makes getChildAt return null.
        return (TabItemView) container.getChildAt(index);
    }

    public List<TabItemInfo> tabItems = new ArrayList<>();

    public PddTabView(final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PddTabView(final Context context, @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        container = new LinearLayout(context);

        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The color is resolved through the static CommandCommands.appContext, not through the
        // constructor's context, so that field must be set before a PddTabView is built.
        container.setBackgroundColor(ContextCompat.getColor(CommandCommands.appContext, R.color.ui_white));
        addView(container);
    }

    public interface TabListener {
        void onTabSelected(int tabIndex);
    }

    public interface OnTabClickListener {
        void onTabClick(int position);
    }
}
