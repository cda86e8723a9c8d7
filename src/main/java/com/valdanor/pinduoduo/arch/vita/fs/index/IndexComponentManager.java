package com.valdanor.pinduoduo.arch.vita.fs.index;

import java.util.List;

/**
 * Index components: components that list other components to download.
 */
public interface IndexComponentManager {

    List<IndexComponent> getAllIndexComponents();

    IndexComponent getIndexComponent(String key);
}
