/*
 * Plain mutable holder pairing an untyped payload with an int version and a dirty flag.
 */
package com.valdanor.pinduoduo.config.model;

public class ConfigState {
    public Object payload;

    public int version;

    public boolean dirty;
}
