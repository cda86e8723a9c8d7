/*
 * Shows one tab. The constructor inflates the tab-button layout into this view and keeps its title
 * and icon views. setData stores a TabItemInfo, and setStatus draws it in the selected or
 * unselected look. setStatus must come after setData, since it returns at once while tabData is
 * null.
 */
package com.valdanor.tormero.uikit.widget.tabview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valdanor.tormero.uikit.R;

import app.tabview.model.TabItemInfo;

public class TabItemView extends TabRelativeLayout {
    public Context context;

    public TabItemInfo tabData;

    public ImageView iconView;

    public TextView titleView;

    public TabItemView(Context context) {
        super(context, null, 0);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.main_frame_tab_button, this, true);
        this.titleView = (TextView) findViewById(R.id.tv_tab);
        this.iconView = (ImageView) findViewById(R.id.img_tab);
        ImageView dot = (ImageView) findViewById(R.id.iv_dot);
    }

    /**
     * Uses tabData.index as the drawable resource for the selected look and tabData.count for the
     * unselected one, so tabData must already be set.
     */
    private void setIcon(boolean isSelected) {
        if (TextUtils.isEmpty(null)) {
            iconView.setImageResource(isSelected ? tabData.index : tabData.count);
        } else {
            Glide.with(context).load((String) null).into(iconView);
        }
    }

    public void setData(final TabItemInfo data) {
        tabData = data;
    }

    public void setStatus(final boolean isSelected) {
        if (tabData == null) {
            return;
        }
        titleView.setText(tabData.title);
        // When both color strings are present, the title gets an explicit color: icon's string
        // when selected, description's otherwise. If either is empty, only the TextView's selected
        // state changes. Color.parseColor throws IllegalArgumentException on a string it can't
        // parse.
        if (TextUtils.isEmpty(tabData.icon) || TextUtils.isEmpty(tabData.description)) {
            titleView.setSelected(isSelected);
        } else {
            titleView.setTextColor(Color.parseColor(isSelected ? tabData.icon : tabData.description));
        }
        setIcon(isSelected);
    }

}
