package media.player.render.gl.filter;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import app.obtedor.util.PapmUtils;

import media.player.render.gl.mesh.MeshBuffers;

import java.nio.FloatBuffer;

/**
 * Stand-in for the player's frame renderer, whose filter programs are in no file: it draws the
 * video's external (OES) texture as it is, with the frame's texture transform, onto the current
 * target or into a texture of setSize's size; no filters. Runs on the GL thread.
 */
public class FrameRenderer {
    /**
     * Package-private so CoverRenderer shares it. The matrix transforms only the texture
     * coordinates; positions pass through untouched.
     */
    static final String VERTEX_SHADER = "uniform mat4 transformMatrix;\n"
            + "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = (transformMatrix * inputTextureCoordinate).xy;\n"
            + "}";
    /**
     * The extension directive must come before any other code, and samplerExternalOES is needed to
     * sample GL_TEXTURE_EXTERNAL_OES.
     */
    private static final String OES_FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public final int textureTarget;
    public final String fragmentShader;
    /**
     * A value of 0 means the program is not built yet; prepare builds it on the first draw.
     */
    public int program;
    /** The GL error that the last init or draw left, 0 for none. */
    public int glError;
    public int width;
    public int height;
    /**
     * frameBuffer and outputTexture are made together and deleted together. Both are null until
     * the first drawToTexture.
     */
    public int[] frameBuffer;
    public int[] outputTexture;
    public int outputWidth;
    public int outputHeight;

    public FrameRenderer() {
        this(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, OES_FRAGMENT_SHADER);
    }

    public FrameRenderer(int textureTarget, String fragmentShader) {
        this.textureTarget = textureTarget;
        this.fragmentShader = fragmentShader;
    }

    /** Builds the program in the current GL context (a new context has none of the old names). */
    public void init() {
        program = PapmUtils.loadGlProgram(VERTEX_SHADER, fragmentShader);
        // The old names belong to the previous context, so they are dropped rather than deleted,
        // and drawToTexture makes new ones.
        frameBuffer = null;
        outputTexture = null;
        // glGetError clears the flag it returns, so a later draw's glError reflects only that
        // draw.
        glError = GLES20.glGetError();
    }

    public void prepare() {
        // If init leaves program at 0, the next draw calls init again.
        if (program == 0) {
            init();
        }
    }

    public void clear() {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }

    /** The size of the texture that drawToTexture draws into. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Draws the texture over the whole viewport; the frame is shown as it is, so the flipped
     * coordinates are not needed.
     */
    public void drawFrame(int textureId, FloatBuffer texCoords, FloatBuffer flippedTexCoords, float[] matrix) {
        draw(textureId, MeshBuffers.QUAD_POSITIONS, texCoords, MeshBuffers.QUAD_VERTICES, matrix);
    }

    /** Draws the texture into a texture of setSize's size and returns that texture's name. */
    public int drawToTexture(int textureId, FloatBuffer positions, int count, float[] matrix) {
        // Rebuilt when none exists or when setSize changed the size since the last build, for
        // example from 1280x720 to 640x360.
        if (outputTexture == null || outputWidth != width || outputHeight != height) {
            if (outputTexture != null) {
                // The old pair is deleted first, so a resize does not leak GL names.
                GLES20.glDeleteTextures(1, outputTexture, 0);
                GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
            }
            outputTexture = new int[1];
            frameBuffer = new int[1];
            GLES20.glGenTextures(1, outputTexture, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, outputTexture[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            // LINEAR filtering without mipmaps, since only level 0 exists. The default mipmap min
            // filter would leave the texture incomplete.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, frameBuffer, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, outputTexture[0], 0);
            outputWidth = width;
            outputHeight = height;
        }
        // Bound on every call, because the creation branch runs only when the size changes.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // The viewport stays at the texture size after return, so a caller drawing on screen
        // afterwards has to set it again.
        GLES20.glViewport(0, 0, width, height);
        // Pairs the caller's positions with the fixed quad texture coordinates. count is the
        // number of vertices in positions.
        draw(textureId, positions, MeshBuffers.QUAD_TEX_COORDS, count, matrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTexture[0];
    }

    /**
     * final, so subclasses change only the shader and keep these attribute and uniform names.
     */
    public final void draw(int textureId, FloatBuffer positions, FloatBuffer texCoords, int count, float[] matrix) {
        prepare();
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        // Rewound because glVertexAttribPointer reads from the buffer's current position.
        positions.position(0);
        texCoords.position(0);
        // Two floats per vertex. The shader's vec4 attributes get z = 0 and w = 1.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "transformMatrix"), 1, false, matrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(textureTarget, textureId);
        // The sampler reads unit 0, the unit made active above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        // Disabled and unbound afterwards, so other draws in this context do not read these client
        // buffers or this texture.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(textureTarget, 0);
        // An error from this draw replaces any error left by init.
        glError = GLES20.glGetError();
    }
}
