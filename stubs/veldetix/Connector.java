package veldetix;

import java.io.IOException;

import javax.microedition.io.Connection;

// STAND-IN for the handset's SMS gateway, the billing service, which cannot be had.
// It answers unpaid: opening a connection fails, so every purchase ends unpaid,
// unless a test's own call has opened the gateway; then it hands out MessageConnectionImpl.
public final class Connector {
    private static boolean open;

    public static void setOpen(boolean gatewayOpen) {
        open = gatewayOpen;
    }

    public static Connection open(String url) throws IOException {
        if (!open) {
            throw new IOException("SMS gateway closed: " + url);
        }
        return new MessageConnectionImpl("text");
    }
}
