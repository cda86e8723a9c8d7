/*
 * Pairs an integer option type with a possibly null boxed value.
 */
package media.player.option;

public class OptionEntry {
    public int type;
    public Long value;

    public OptionEntry(int type, Long value) {
        this.type = type;
        this.value = value;
    }
}
