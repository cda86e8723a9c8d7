/*
 * Passes every MecoSettings call through to a wrapped instance. With a null delegate the getters
 * return false and the setters do nothing, which matches DefaultMecoSettings.
 */
package garnolix.core.settings;

import com.android.meco.base.settings.MecoSettings;

public class ForwardingMecoSettings implements MecoSettings {
    /**
     * Set only in the constructor and never reassigned. Null is accepted there and checked on each
     * call instead of being rejected up front.
     */
    private MecoSettings delegate;
    public ForwardingMecoSettings(MecoSettings delegate) {
        this.delegate = delegate;
    }
    @Override
    public boolean getOffscreenPreRaster() {
        return delegate != null ? delegate.getOffscreenPreRaster() : false;
    }

    @Override
    public boolean retainDrawState() {
        return delegate != null ? delegate.retainDrawState() : false;
    }

    @Override
    public void setOffscreenPreRaster(boolean enabled) {
        if (delegate != null) {
            delegate.setOffscreenPreRaster(enabled);
        }
    }

    @Override
    public void setRetainDrawState(boolean enabled) {
        if (delegate != null) {
            delegate.setRetainDrawState(enabled);
        }
    }
}
