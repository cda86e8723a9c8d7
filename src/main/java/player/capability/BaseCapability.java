/*
 * Base for capabilities: it binds a player session through BasePlayerListener and gives onEvent
 * and onResult empty bodies, so subclasses override only the callbacks they use.
 */
package player.capability;

import android.os.Bundle;

import app.player.session.PlayerHost;
import player.event.BasePlayerListener;

/**
 * 能力层基类，提供事件回调的空实现
 */
public abstract class BaseCapability extends BasePlayerListener implements CapabilityListener {

  public BaseCapability() {
    super(null, null);
  }

  public BaseCapability(PlayerHost session) {
    super(session, null);
  }

  @Override
  public void onEvent(int event, Bundle bundle) {
    // Default do nothing
  }

  @Override
  public void onResult(int result, Bundle bundle) {
    // Default do nothing
  }


}
