/*
 * Holds the GL program and handle set for the first pass, which VideoRenderer.init fills in; the
 * viewport size fields start at -1.
 */
package app.sellarix;

import app.util.StringHelper;

public class InputFilter {
	public String name = "InputSF";
	public int texCoordHandle;
	public int textureHandle;
	public int program;
	public int positionHandle;
	public boolean initialized;
	public int transformHandle;
	public int viewportWidth = -1;
	public int viewportHeight = -1;

    /**
     * The prefix is the owning renderer's tag, so each renderer's filter logs under its own name.
     */
    public InputFilter(String prefix) {
        this.name = StringHelper.joinTwo(prefix, "_").append(this.name).toString();
    }
}
