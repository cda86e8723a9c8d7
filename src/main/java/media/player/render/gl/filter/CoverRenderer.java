package media.player.render.gl.filter;

import android.opengl.GLES20;

/**
 * Stand-in for the player's cover renderer, whose program is in no file: it draws a bitmap's 2D
 * texture (the cover or the kept first frame) as it is, the way FrameRenderer draws the video.
 */
public class CoverRenderer extends FrameRenderer {
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    public CoverRenderer() {
        // Uses a plain sampler2D, because a bitmap's texture is GL_TEXTURE_2D and not external
        // OES. The vertex shader is FrameRenderer's.
        super(GLES20.GL_TEXTURE_2D, FRAGMENT_SHADER);
    }
}
