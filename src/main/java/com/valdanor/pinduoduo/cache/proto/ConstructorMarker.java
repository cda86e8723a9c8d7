package com.valdanor.pinduoduo.cache.proto;

/**
 * 作为最后一个参数，用来标记 Builder 的构造函数。
 */
public class ConstructorMarker {
}
