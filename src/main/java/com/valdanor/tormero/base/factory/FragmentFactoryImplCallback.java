package com.valdanor.tormero.base.factory;

/**
 * What FragmentFactoryImpl is built with; the shared instance is built without one.
 */
public interface FragmentFactoryImplCallback {
}
