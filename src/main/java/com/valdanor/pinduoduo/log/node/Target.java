/*
 * Abstract type with no members, held by Wrapper as its target.
 */
package com.valdanor.pinduoduo.log.node;

public abstract class Target {
}
