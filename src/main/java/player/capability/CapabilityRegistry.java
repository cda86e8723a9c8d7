/*
 * Holds capability listeners both in a list and in a map keyed by String; it has no behavior of
 * its own.
 */
package player.capability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapabilityRegistry {
  public List<CapabilityListener> capabilities = new ArrayList<>();
  public Map<String, CapabilityListener> capabilityMap = new HashMap<>();
}
