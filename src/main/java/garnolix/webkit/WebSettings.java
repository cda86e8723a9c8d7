package garnolix.webkit;

import android.content.Context;

import com.android.meco.base.WebViewType;

import garnolix.core.WebViewWrapperProvider;
import meco.core.VersionInfo;

/**
 * The settings of one WebView, whichever engine backs it; the wrapper of each engine implements
 * them. The enums list their constants in the platform's order, since the wrappers map them by
 * ordinal.
 */
public abstract class WebSettings {

    /**
     * New constants go at the end only. Inserting one shifts the ordinal of every later constant.
     */
    public enum LayoutAlgorithm {
        NORMAL,
        SINGLE_COLUMN,
        NARROW_COLUMNS,
        TEXT_AUTOSIZING
    }

    /**
     * Ordinals 0 to 2 in this order, as the wrappers read them.
     */
    public enum PluginState {
        ON,
        ON_DEMAND,
        OFF
    }

    /**
     * Note HIGH before LOW, so the ordinal does not rank the priority.
     */
    public enum RenderPriority {
        NORMAL,
        HIGH,
        LOW
    }

    /**
     * FAR, MEDIUM, CLOSE is the platform's order. Sorting them would change the mapping.
     */
    public enum ZoomDensity {
        FAR,
        MEDIUM,
        CLOSE
    }

    /**
     * The default user agent of the engine this process uses: the meco core's, which names the
     * core and SDK versions, or the system WebView's.
     */
    public static String getDefaultUserAgent(Context context) {
        // This is decided at call time by the engine type of the process, so no WebView instance
        // is needed.
        if (WebViewWrapperProvider.getWebViewType() == WebViewType.MECO) {
            return VersionInfo.getDefaultUserAgent(context);
        }
        return android.webkit.WebSettings.getDefaultUserAgent(context);
    }

    /**
     * This is the getter of setEnableSmoothTransition, though it is not named get.
     */
    public abstract boolean enableSmoothTransition();

    public abstract boolean getAllowContentAccess();

    public abstract boolean getAllowFileAccess();

    public abstract boolean getAllowFileAccessFromFileURLs();

    public abstract boolean getAllowUniversalAccessFromFileURLs();

    public abstract boolean getBlockNetworkImage();

    public abstract boolean getBlockNetworkLoads();

    public abstract boolean getBuiltInZoomControls();

    public abstract int getCacheMode();

    public abstract String getCursiveFontFamily();

    public abstract boolean getDatabaseEnabled();

    public abstract String getDatabasePath();

    public abstract int getDefaultFixedFontSize();

    public abstract int getDefaultFontSize();

    public abstract String getDefaultTextEncodingName();

    public abstract ZoomDensity getDefaultZoom();

    public abstract int getDisabledActionModeMenuItems();

    public abstract boolean getDisplayZoomControls();

    public abstract boolean getDomStorageEnabled();

    public abstract String getFantasyFontFamily();

    public abstract String getFixedFontFamily();

    public abstract boolean getJavaScriptCanOpenWindowsAutomatically();

    public abstract boolean getJavaScriptEnabled();

    public abstract LayoutAlgorithm getLayoutAlgorithm();

    public abstract boolean getLightTouchEnabled();

    public abstract boolean getLoadWithOverviewMode();

    public abstract boolean getLoadsImagesAutomatically();

    public abstract boolean getMediaPlaybackRequiresUserGesture();

    public abstract int getMinimumFontSize();

    public abstract int getMinimumLogicalFontSize();

    /**
     * An int mode, not an enum, so no ordinal mapping applies to it.
     */
    public abstract int getMixedContentMode();

    public abstract boolean getOffscreenPreRaster();

    public abstract PluginState getPluginState();

    public abstract boolean getSafeBrowsingEnabled();

    public abstract String getSansSerifFontFamily();

    public abstract boolean getSaveFormData();

    public abstract boolean getSavePassword();

    public abstract String getSerifFontFamily();

    public abstract String getStandardFontFamily();

    public abstract int getTextZoom();

    public abstract boolean getUseWideViewPort();

    public abstract String getUserAgentString();

    public abstract void setAllowContentAccess(boolean allow);

    public abstract void setAllowFileAccess(boolean allow);

    public abstract void setAllowFileAccessFromFileURLs(boolean flag);

    public abstract void setAllowUniversalAccessFromFileURLs(boolean flag);

    /**
     * The app cache settings are write-only: no getter is declared for them.
     */
    public abstract void setAppCacheEnabled(boolean flag);

    public abstract void setAppCacheMaxSize(long appCacheMaxSize);

    public abstract void setAppCachePath(String appCachePath);

    public abstract void setBlockNetworkImage(boolean flag);

    public abstract void setBlockNetworkLoads(boolean flag);

    public abstract void setBuiltInZoomControls(boolean enabled);

    public abstract void setCacheMode(int mode);

    public abstract void setCursiveFontFamily(String font);

    public abstract void setDatabaseEnabled(boolean flag);

    public abstract void setDatabasePath(String databasePath);

    public abstract void setDefaultFixedFontSize(int size);

    public abstract void setDefaultFontSize(int size);

    public abstract void setDefaultTextEncodingName(String encoding);

    public abstract void setDefaultZoom(ZoomDensity zoom);

    public abstract void setDisabledActionModeMenuItems(int menuItems);

    public abstract void setDisplayZoomControls(boolean enabled);

    public abstract void setDomStorageEnabled(boolean flag);

    public abstract void setEnableSmoothTransition(boolean enable);

    public abstract void setFantasyFontFamily(String font);

    public abstract void setFixedFontFamily(String font);

    /**
     * Geolocation settings have setters only.
     */
    public abstract void setGeolocationDatabasePath(String databasePath);

    public abstract void setGeolocationEnabled(boolean flag);

    public abstract void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    public abstract void setJavaScriptEnabled(boolean flag);

    public abstract void setLayoutAlgorithm(LayoutAlgorithm l);

    public abstract void setLightTouchEnabled(boolean enabled);

    public abstract void setLoadWithOverviewMode(boolean overview);

    public abstract void setLoadsImagesAutomatically(boolean flag);

    public abstract void setMediaPlaybackRequiresUserGesture(boolean require);

    public abstract void setMinimumFontSize(int size);

    public abstract void setMinimumLogicalFontSize(int size);

    public abstract void setMixedContentMode(int mode);

    /**
     * This setter has no matching getter.
     */
    public abstract void setNeedInitialFocus(boolean flag);

    public abstract void setOffscreenPreRaster(boolean enabled);

    public abstract void setPluginState(PluginState state);

    /**
     * Write-only: RenderPriority is set but never read back through this class.
     */
    public abstract void setRenderPriority(RenderPriority priority);

    public abstract void setSafeBrowsingEnabled(boolean enabled);

    public abstract void setSansSerifFontFamily(String font);

    public abstract void setSaveFormData(boolean save);

    public abstract void setSavePassword(boolean save);

    public abstract void setSerifFontFamily(String font);

    public abstract void setStandardFontFamily(String font);

    /**
     * supportMultipleWindows is the getter of this setting.
     */
    public abstract void setSupportMultipleWindows(boolean support);

    /**
     * supportZoom is the getter of this setting.
     */
    public abstract void setSupportZoom(boolean support);

    public abstract void setTextZoom(int textZoom);

    public abstract void setUseWideViewPort(boolean use);

    public abstract void setUserAgentString(String ua);

    /**
     * This getter is named without a get prefix.
     */
    public abstract boolean supportMultipleWindows();

    public abstract boolean supportZoom();
}
