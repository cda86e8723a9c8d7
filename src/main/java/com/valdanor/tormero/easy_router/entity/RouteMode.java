package com.valdanor.tormero.easy_router.entity;

/**
 * How a route opens its page: always, or only when that page is not already on top.
 */
public enum RouteMode {
    STANDARD,
    CHECK_CURRENT_PAGE
}
