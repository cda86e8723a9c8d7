/*
 * Adapts a WebSettings to MecoSettings: offscreen pre-raster reads and writes go to the wrapped
 * settings, giving false or doing nothing when it is null, while retain-draw-state is a flag kept
 * in this wrapper.
 */
package meco.core.settings;

import com.android.meco.base.settings.MecoSettings;

import meco.webkit.WebSettings;

public class WebSettingsWrapper implements MecoSettings {

    private WebSettings webSettings;

    public WebSettingsWrapper(WebSettings webSettings) {
        this.webSettings = webSettings;
    }

    @Override
    public boolean getOffscreenPreRaster() {
        if (webSettings != null) {
            return webSettings.getOffscreenPreRaster();
        }
        return false;
    }

    /**
     * Held only here and never sent to WebSettings.
     */
    private boolean retainDraw;

    @Override
    public boolean retainDrawState() {
        return retainDraw;
    }

    @Override
    public void setOffscreenPreRaster(boolean enabled) {
        if (webSettings != null) {
            webSettings.setOffscreenPreRaster(enabled);
        }
    }

    @Override
    public void setRetainDrawState(boolean retain) {
        this.retainDraw = retain;
        // Setting it to false leaves pre-raster in whatever state it was.
        if (retain) {
            // Retaining the draw state turns offscreenPreRaster on
            setOffscreenPreRaster(true);
        }
    }
}
