package media.player.render.gl.mesh;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the player's mesh, whose fitting of the frame into the view (by mode, sizes and
 * zoom) is in no file: a quad over the whole view, drawn as a triangle strip, whose texture
 * coordinates turn with the rotation. The sizes and the mode are kept but do not shape it.
 */
public class MeshBuffers {
    public static final int QUAD_VERTICES = 4;
    /**
     * Corners in strip order: bottom-left, bottom-right, top-left, top-right. The texture
     * coordinates below pair with them index by index.
     */
    public static final FloatBuffer QUAD_POSITIONS = floats(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    public static final FloatBuffer QUAD_TEX_COORDS = floats(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    public int viewWidth;
    public int viewHeight;
    public int videoWidth;
    public int videoHeight;
    /** The size of the bitmap that the mesh shows (the cover's). */
    public int sizeWidth;
    public int sizeHeight;
    public int mode;
    public int rotation;
    public int drawCount = QUAD_VERTICES;
    public FloatBuffer positionBuffer = QUAD_POSITIONS;
    public FloatBuffer texCoordBuffer;
    /** The texture coordinates upside down, as a frame read back from GL needs them. */
    public FloatBuffer flipTexCoordBuffer;

    public MeshBuffers() {
        rebuild();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setFrameSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * The setters only store values, so the texture buffers show a new rotation only after this
     * runs.
     */
    public void rebuild() {
        float[] coords = new float[8];
        float[] flipped = new float[8];
        int turns = getOrientation(rotation);
        for (int i = 0; i < 8; i += 2) {
            float u = QUAD_TEX_COORDS.get(i);
            float v = QUAD_TEX_COORDS.get(i + 1);
            // Each quarter turn maps (u, v) to (v, 1 - u), so one turn takes corner (0, 0) to (0,
            // 1).
            for (int t = 0; t < turns; t++) {
                float turned = v;
                v = 1f - u;
                u = turned;
            }
            coords[i] = u;
            coords[i + 1] = v;
            flipped[i] = u;
            flipped[i + 1] = 1f - v;
        }
        texCoordBuffer = floats(coords);
        flipTexCoordBuffer = floats(flipped);
    }

    /** Quarter turns (0 to 3) of a rotation given in degrees. */
    public static int getOrientation(int rotation) {
        // Truncating division, then a wrap into 0 to 3: -90 gives 3, 450 gives 1 and 45 gives 0.
        return ((rotation / 90) % 4 + 4) % 4;
    }

    /** Sets the matrix to the texture transform that turns a bitmap's rows upside down. */
    public static void flipMatrix(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
        // Translate, then scale, so v becomes 1 - v: 0 maps to 1 and 1 maps to 0.
        Matrix.translateM(matrix, 0, 0f, 1f, 0f);
        Matrix.scaleM(matrix, 0, 1f, -1f, 1f);
    }

    public static FloatBuffer floats(float[] values) {
        // Direct and in native byte order, 4 bytes per float, as GL reads vertex arrays. Rewound
        // so reads start at the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
