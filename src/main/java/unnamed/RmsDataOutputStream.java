package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// A record written through RecordStoreManager; closing it writes the record and releases the store.
final class RmsDataOutputStream extends DataOutputStream {
    private final ByteArrayOutputStream bytes;
    private final String storeName;

    RmsDataOutputStream(ByteArrayOutputStream bytes, String storeName) {
        super(bytes);
        this.bytes = bytes;
        this.storeName = storeName;
    }

    public void close() throws IOException {
        super.close();
        Object[] info = (Object[]) RecordStoreManager.openStores.remove(storeName);
        RecordStore store = (RecordStore) info[3];
        byte[] data = bytes.toByteArray();
        try {
            try {
                store.setRecord(((Integer) info[1]).intValue(), data, 0, data.length);
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            throw new IOException(e.toString());
        } finally {
            try {
                store.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
