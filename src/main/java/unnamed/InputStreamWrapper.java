package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

// A record read by RecordStoreManager; closing it releases the record store.
final class InputStreamWrapper extends DataInputStream {
    private final String storeName;

    InputStreamWrapper(ByteArrayInputStream in, String storeName) {
        super(in);
        this.storeName = storeName;
    }

    public void close() throws IOException {
        super.close();
        Object[] info = (Object[]) RecordStoreManager.openStores.remove(storeName);
        try {
            ((RecordStore) info[3]).closeRecordStore();
        } catch (Exception e) {
        }
    }
}
