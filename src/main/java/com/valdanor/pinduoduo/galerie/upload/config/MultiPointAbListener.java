/*
 * An AbTest change listener, added by UploadConfigManager's constructor, that holds that manager.
 */
package com.valdanor.pinduoduo.galerie.upload.config;

import exp.listener.AbChangeListener;

public class MultiPointAbListener implements AbChangeListener {

    public final UploadConfigManager config;

    public MultiPointAbListener(UploadConfigManager config) {
        this.config = config;
    }
}
