/*
 * An AbTest change listener, added by UploadConfigManager's constructor, that holds that manager.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import exp.listener.AbChangeListener;

public class ExifCheckAbListener implements AbChangeListener {
    public final UploadConfigManager config;

    public ExifCheckAbListener(UploadConfigManager config) {
        this.config = config;
    }
}
