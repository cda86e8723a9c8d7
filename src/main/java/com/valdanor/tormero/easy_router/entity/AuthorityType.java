package com.valdanor.tormero.easy_router.entity;

/**
 * Which authority a route address uses: a native page or a page of a web component.
 */
public enum AuthorityType {
    NATIVE,
    COMPONENT
}
