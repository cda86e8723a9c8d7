package app.player.engine;

/**
 * The controller's listener of the audio file player's start: AudioEngineProxy tells the
 * controller's listeners as play event 1001.
 */
public class InnerStartCallback implements AudioStartListener {
    /**
     * The controller whose listeners are told of the start, held strongly for this callback's
     * life.
     */
    public final InnerPlayController controller;

    public InnerStartCallback(InnerPlayController controller) {
        this.controller = controller;
    }
}
