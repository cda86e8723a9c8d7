/*
 * Node subclass that keeps one Target, fixed at construction.
 */
package com.valdanor.pinduoduo.log.node;

public class Wrapper extends Node {
    public final Target target;

    public Wrapper(Target target) {
        this.target = target;
    }
}
