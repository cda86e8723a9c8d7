package meco.webkit;

/**
 * The answer to a JavaScript prompt: confirmed with a text, or cancelled.
 */
public class JsPromptResult extends JsResult {
    private String stringResult;

    public JsPromptResult(ResultReceiver receiver) {
        super(receiver);
    }

    public void confirm(String value) {
        // Stored before confirm() so the receiver can read the text when told.
        stringResult = value;
        confirm();
    }

    public String getStringResult() {
        return stringResult;
    }
}
