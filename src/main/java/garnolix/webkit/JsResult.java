package garnolix.webkit;

/**
 * The user's answer to a JavaScript dialog, whichever engine showed it.
 */
public class JsResult extends meco.webkit.JsResult {

    public JsResult(ResultReceiver receiver) {
        // The receiver is passed unchanged to the meco base class.
        super(receiver);
    }
}
