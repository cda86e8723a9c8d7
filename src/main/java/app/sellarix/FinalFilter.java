/*
 * Holds the program id, attribute and uniform locations and init flag for the last pass, a plain
 * texture copy that VideoRenderer.init fills in.
 */
package app.sellarix;

import app.util.StringHelper;

public class FinalFilter {
    public String name = "FinalFilter";
	public int texCoordHandle;
	public int textureHandle;
	public int program;
	public int positionHandle;
    public boolean initialized;

    public FinalFilter(String prefix) {
        this.name = StringHelper.joinTwo(prefix, "_").append(this.name).toString();
    }
}
