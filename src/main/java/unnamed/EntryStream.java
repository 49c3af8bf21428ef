package unnamed;

import java.io.IOException;
import java.io.InputStream;

// The stream of one entry of a .gta archive (TextPager2).
public final class EntryStream extends InputStream {
    private final InputStream in;

    public EntryStream(InputStream in) {
        this.in = in;
    }

    public int read() throws IOException {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    public void close() throws IOException {
        in.close();
    }
}
