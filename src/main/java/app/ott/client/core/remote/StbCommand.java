package app.ott.client.core.remote;

/**
 * One command for the set-top box remote; its text is what TcpClientAsyncWrapper writes to the
 * socket.
 */
public class StbCommand {
    /**
     * Kept exactly as given; toString returns it unchanged.
     */
    private final String text;

    public StbCommand(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
