/*
 * Parameter holder for sessions that forwards its two constructors to DefaultParamHolder and adds
 * no state.
 */
package app.player.session;

import com.media.tronplayer.property.ICoreParameter;

import media.player.param.DefaultParamHolder;

public class PlayerParams extends DefaultParamHolder {

  public PlayerParams() {
    super();
  }

  public PlayerParams(ICoreParameter params) {
    super(params);
  }

}
