package com.android.meco.base.settings;

/**
 * Handle on the extra features a meco core WebView offers beyond the WebView API.
 */
public interface MecoExtension {
}
