package com.valdanor.pinduoduo.arch.vita.model;

/**
 * Handle returned for a fetch started through VitaFetchBuilder; it carries no state.
 */
public class VitaFetchReq {
}
