package com.valdanor.app_upgrade.n;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdanor.app_upgrade.R;
import com.valdanor.app_upgrade.bean.AppUpgradeInfo;

/**
 * The upgrade dialog's views, filled from the upgrade: its title, its notes, and the button text
 * when the upgrade gives one.
 */
public class UpgradeViewHolder {

    public final View rootView;

    public final ImageView cancelImage;

    public final TextView okButton;

    public final AppUpgradeInfo upgradeInfo;

    public UpgradeViewHolder(Activity activity, AppUpgradeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
        // Inflated with no parent, so the layout's root layout params are not applied until the
        // view is attached.
        rootView = LayoutInflater.from(activity).inflate(R.layout.app_upgrade_dialog, null);
        cancelImage = rootView.findViewById(R.id.app_upgrade_cancel);
        okButton = rootView.findViewById(R.id.app_upgrade_ok);
        TextView title = rootView.findViewById(R.id.app_upgrade_title);
        TextView content = rootView.findViewById(R.id.app_upgrade_content);
        // An empty title falls back to the notify title string followed by the version.
        title.setText(TextUtils.isEmpty(upgradeInfo.title)
                ? activity.getString(R.string.strNotifyTitle) + upgradeInfo.version : upgradeInfo.title);
        content.setText(upgradeInfo.content);
        // Without okText the button keeps the text from the layout.
        if (!TextUtils.isEmpty(upgradeInfo.okText)) {
            okButton.setText(upgradeInfo.okText);
        }
    }
}
