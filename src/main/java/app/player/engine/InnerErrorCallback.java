package app.player.engine;

/**
 * The controller's listener of the audio file player's errors: AudioEngineProxy hands them to the
 * controller's error listeners.
 */
public class InnerErrorCallback implements AudioErrorListener {
    /**
     * The controller whose error listeners get the errors, held strongly for this callback's whole
     * life.
     */
    public final InnerPlayController controller;

    public InnerErrorCallback(InnerPlayController controller) {
        this.controller = controller;
    }
}
