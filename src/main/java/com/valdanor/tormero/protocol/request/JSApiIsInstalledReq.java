package com.valdanor.tormero.protocol.request;

/**
 * The package whose installation is asked about.
 */
public class JSApiIsInstalledReq {
    /**
     * A String field: an omitted package name reads as null.
     */
    public String packageName;
}
