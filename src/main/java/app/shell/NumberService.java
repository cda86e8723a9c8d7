/*
 * Parses numeric text, each call taking a fallback value supplied by the caller.
 */
package app.shell;

public interface NumberService {
    float getFloat(String value, float safeDefaultValue);

    int parseInt(String value, int safeDefaultValue);
}
