package garnolix.webkit;

/**
 * The answer to a JavaScript prompt, whichever engine showed it.
 */
public class JsPromptResult extends meco.webkit.JsPromptResult {

    public JsPromptResult(ResultReceiver receiver) {
        // The receiver is passed unchanged to the meco base class.
        super(receiver);
    }
}
