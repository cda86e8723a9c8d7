/*
 * Supplies an IAbTest and an ExpValueProvider for experiment lookups.
 */
package exp.impl;

import com.valdanor.core.ab.api.IAbTest;

import exp.listener.ExpValueProvider;

public interface AbTestFactory {
    IAbTest getAbTest();

    ExpValueProvider getExpProvider();
}
