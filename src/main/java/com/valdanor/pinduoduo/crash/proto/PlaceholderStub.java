package com.valdanor.pinduoduo.crash.proto;

// 用于占位
public class PlaceholderStub {
}
