/*
 * Per-attempt state that fetch() fills in and the event factories read.
 */
package app.cdn;

import app.cdn.request.CdnOptions;

public class FetchContext {

  public String url;

  public int counter;

  public CdnOptions headers;

  public int errorCode;

  public Exception exception;

  public long startTimeNanos;

}
