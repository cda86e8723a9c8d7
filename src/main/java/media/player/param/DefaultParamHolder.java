/*
 * Carries a core parameter object as a ParamHolder. The no-argument constructor creates a fresh
 * CoreParameter, and the other stores the given instance by reference.
 */
package media.player.param;

import androidx.annotation.NonNull;

import com.media.tronplayer.property.CoreParameter;
import com.media.tronplayer.property.ICoreParameter;

public class DefaultParamHolder implements ParamHolder {
    @NonNull
    public ICoreParameter param;

    public DefaultParamHolder() {
        this.param = new CoreParameter();
    }

    public DefaultParamHolder(@NonNull ICoreParameter param) {
        this.param = param;
    }
}
