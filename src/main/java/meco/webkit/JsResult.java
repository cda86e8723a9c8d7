package meco.webkit;

/**
 * The user's answer to a JavaScript dialog: confirm or cancel, passed on to the receiver once
 * given.
 */
public class JsResult {

    /**
     * Hears when the dialog has been answered.
     */
    public interface ResultReceiver {
        void onJsResultComplete(JsResult result);
    }

    private final ResultReceiver receiver;
    /**
     * False until confirm() is called, so getResult also reads false before any answer.
     */
    private boolean result;

    public JsResult(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    public void cancel() {
        result = false;
        wakeUp();
    }

    public void confirm() {
        result = true;
        wakeUp();
    }

    public boolean getResult() {
        return result;
    }

    /**
     * Runs on every call, so answering twice tells the receiver twice, and the last answer wins.
     */
    private void wakeUp() {
        if (receiver != null) {
            receiver.onJsResultComplete(this);
        }
    }
}
