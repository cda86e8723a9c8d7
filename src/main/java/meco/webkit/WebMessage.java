package meco.webkit;

/**
 * A message posted to a page: its data and the ports it hands over.
 */
public class WebMessage {
    private final String data;
    private final WebMessagePort[] ports;

    public WebMessage(String data, WebMessagePort[] ports) {
        this.data = data;
        // The array is stored as given, not copied, so later changes to it show through getPorts.
        this.ports = ports;
    }

    public String getData() {
        return data;
    }

    public WebMessagePort[] getPorts() {
        return ports;
    }
}
