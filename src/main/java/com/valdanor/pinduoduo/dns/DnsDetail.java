package com.valdanor.pinduoduo.dns;

/**
 * How the address of a connection was resolved.
 */
public class DnsDetail {
}
