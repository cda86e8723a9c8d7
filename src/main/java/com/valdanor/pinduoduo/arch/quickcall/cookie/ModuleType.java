package com.valdanor.pinduoduo.arch.quickcall.cookie;

/**
 * The module a request comes from; each may have a cookie jar of its own.
 */
public enum ModuleType {
    /**
     * WEB is the only module.
     */
    WEB
}
