/*
 * Declares no fields, so a decoded body yields an empty object.
 */
package com.valdanor.tormero.network.protocol.auth;

public class ReportExtraResp {}
