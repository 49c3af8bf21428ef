package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

// Reads the script records of a .gta entry (StoryScene, BattleScreen).
// Format: UTF-8 text, one record per line, its fields separated by TABs; blank lines are skipped.
// nextKind() is the number of the record that holds the next unread field (-1 at the end),
// readLine() returns that field, skip(n) drops the rest of the current record and n-1 more.
public final class ScriptReader {
    private InputStream in;
    private String text;
    private int pos;
    private String[] fields;
    private int field;
    private int record;

    public ScriptReader(InputStream in) {
        this.in = in;
    }

    private boolean fill() throws IOException {
        if (text == null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), "UTF-8");
        }
        while (fields == null || field >= fields.length) {
            if (pos >= text.length()) {
                return false;
            }
            int end = text.indexOf('\n', pos);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(pos, end);
            pos = end + 1;
            record++;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            fields = line.trim().length() == 0 ? null : split(line);
            field = 0;
        }
        return true;
    }

    private static String[] split(String line) {
        int count = 1;
        for (int i = line.indexOf('\t'); i >= 0; i = line.indexOf('\t', i + 1)) {
            count++;
        }
        String[] parts = new String[count];
        int start = 0;
        for (int i = 0; i < count; i++) {
            int end = line.indexOf('\t', start);
            parts[i] = line.substring(start, end < 0 ? line.length() : end);
            start = end + 1;
        }
        return parts;
    }

    public int nextKind() throws IOException {
        return fill() ? record : -1;
    }

    public String readLine() throws IOException {
        if (!fill()) {
            throw new EOFException();
        }
        return fields[field++];
    }

    public void skip(int records) throws IOException {
        fields = null;
        while (--records > 0 && fill()) {
            fields = null;
        }
    }

    public void close() {
        try {
            in.close();
        } catch (Exception e) {
        }
    }
}
