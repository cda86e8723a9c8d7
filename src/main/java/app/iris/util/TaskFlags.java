/*
 * Holds three mutable boolean flags, each false until set.
 */
package app.iris.util;

public class TaskFlags {
    public boolean enabled = false;
    public boolean forced = false;
    public boolean cached = false;
}
