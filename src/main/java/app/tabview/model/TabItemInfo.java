/*
 * Holds plain public fields describing one tab item, with no behaviour.
 */
package app.tabview.model;

public class TabItemInfo {
    public String description;
    public int count;
    public int index;
    public String title;
    public String url;
    public String icon;
}
