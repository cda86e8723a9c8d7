package com.android.meco.base.settings;

/**
 * Settings the meco core adds to those of a WebView.
 */
public interface MecoSettings {
    boolean getOffscreenPreRaster();

    /**
     * The getter for setRetainDrawState, named without the get prefix.
     */
    boolean retainDrawState();

    void setOffscreenPreRaster(boolean enabled);

    void setRetainDrawState(boolean enabled);
}
