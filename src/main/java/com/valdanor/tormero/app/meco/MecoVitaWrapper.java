/*
 * A singleton built when the class is first used, pairing a FlatCompRelease with the shared
 * ReleaseProvider. Building it calls ReleaseProvider.init, which registers the lifecycle and
 * update listeners and schedules the first component fetch.
 */
package com.valdanor.tormero.app.meco;

import com.android.meco.base.provider.MecoComponentProvider;

public class MecoVitaWrapper {
    private static final MecoVitaWrapper instance = new MecoVitaWrapper();

    private CompRelease comp;
    private ReleaseProvider provider;

    private MecoVitaWrapper() {
        // initCompRelease must run first, because initProvider passes comp to
        // ReleaseProvider.init.
        initCompRelease();
        initProvider();
    }

    public static MecoVitaWrapper getInstance() {
        return instance;
    }

    private void initCompRelease() {
        comp = new FlatCompRelease();
    }

    private void initProvider() {
        provider = ReleaseProvider.getInstance();
        provider.init(comp);
    }

    public MecoComponentProvider getMecoComponentProvider() {
        return provider.getMecoComponentProvider();
    }
}
