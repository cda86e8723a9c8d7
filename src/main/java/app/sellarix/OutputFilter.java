/*
 * Holds the GL handles for the pass that combines a single-channel texture with chroma computed
 * from the external frame. It also keeps a nine-value colour matrix in a direct float buffer laid
 * out for the shader's mat3 uniform.
 */
package app.sellarix;

import androidx.annotation.NonNull;

import app.util.StringHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OutputFilter {
    public String name = "OutputSF";
    public int texCoord1Handle;
    public int inputTex1Handle;
    public int inputTex2Handle;
    public int texCoord2Handle;
    public int program;
    public int positionHandle;
    public boolean initialized;
    public int transformHandle;
	@NonNull
	public FloatBuffer matrixBuffer;
    public int lastWidth = -1;
    public int lastHeight = -1;
	public int colorConversionHandle;
	/**
	 * Static, so all instances share this array and every constructor copies its current contents
	 * into a fresh buffer.
	 */
	public static float[] colorMatrix = {1.0f, 1.0f, 1.0f, 0.0f, -0.343f, 1.765f, 1.4f, -0.711f, 0.0f};

    public OutputFilter(String prefix) {
        this.name = StringHelper.joinTwo(prefix, "_").append(this.name).toString();
        // At 4 bytes per float, nine values take 36 bytes; the buffer uses native order for GL
        // client data, and position(0) rewinds past the put so readers start at the first value.
        this.matrixBuffer = ByteBuffer.allocateDirect((colorMatrix.length * 4)).order(ByteOrder.nativeOrder()).asFloatBuffer().put(colorMatrix);
        this.matrixBuffer.position(0);
    }
}
