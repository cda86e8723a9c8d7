/*
 * Abstract base type with no members, extended by Wrapper.
 */
package com.valdanor.pinduoduo.log.node;

public abstract class Node {
}
