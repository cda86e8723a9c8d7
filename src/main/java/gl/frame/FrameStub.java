package gl.frame;

/**
 * Frame Stub
 */
public class FrameStub {

}
