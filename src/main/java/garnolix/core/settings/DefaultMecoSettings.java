/*
 * Fixed MecoSettings that reports false for both flags and ignores both setters, so a value set
 * through it is never read back.
 */
package garnolix.core.settings;

import com.android.meco.base.settings.MecoSettings;

public class DefaultMecoSettings implements MecoSettings {
    @Override
    public boolean getOffscreenPreRaster() {
        return false;
    }

    @Override
    public boolean retainDrawState() {
        return false;
    }

    @Override
    public void setOffscreenPreRaster(boolean enabled) {

    }

    @Override
    public void setRetainDrawState(boolean enabled) { }
}
