/*
 * Marker type with no methods, returned by ConfigProvider.getReader.
 */
package app.cdn.config;

public interface ConfigReader {
}
