/*
 * Listens for remote config content changes and asks the held update manager to check the monica
 * version whenever the changed key is ab_center.cur_version.
 */
package com.valdanor.pinduoduo.apollo.internal;

import androidx.annotation.Nullable;

import com.valdanor.pinduoduo.remoteconfig.ContentListener;
import com.valdanor.pinduoduo.arch.config.internal.UpdateManager;
import java.util.Objects;

public class ContentChangeListener implements ContentListener {

    public final UpdateManager manager;

    public ContentChangeListener(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public void onContentChanged(@Nullable String key, @Nullable String oldValue, @Nullable String newValue) {
        // Objects.equals lets a null key fall through without error; the old and new values are
        // never looked at.
        if (Objects.equals("ab_center.cur_version", key)) {
            manager.checkMonicaVersionUpdate();
        }
    }
}
