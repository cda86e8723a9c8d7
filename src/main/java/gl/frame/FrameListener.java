package gl.frame;

import java.nio.ByteBuffer;

/**
 * Listen for frame
 */
public interface FrameListener {

    /**
     * Called with a frame
     *
     * @param buffer   the frame
     * @param width    the width of frame buffer
     * @param height   the height of frame buffer
     */
    void onFrame(ByteBuffer buffer, long width, long height);

}
