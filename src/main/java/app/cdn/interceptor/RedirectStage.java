/*
 * Empty marker type implemented by UrlRedirectInterceptor.
 */
package app.cdn.interceptor;

public interface RedirectStage {

}
