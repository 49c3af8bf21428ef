package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import zh.system.GameMIDlet;

/**
 * RMS (Record Management System) storage manager.
 * Prevents concurrent access to the same record store.
 */
public final class RecordStoreManager {
    /** Tracks open stores: key=storeName, value=[isInput, recordId, stream, recordStore] */
    static final Hashtable openStores = new Hashtable();

    /**
     * Open a record store for reading.
     * @param storeName Name of the record store
     * @param recordId Record ID to read
     * @return DataInputStream wrapper, or null on error
     */
    public static final DataInputStream openInputStream(String storeName, int recordId) {
        try {
            // One entry per store name. A second open of the same name throws StoreBusyException
            // until the entry is removed.
            if (openStores.containsKey(storeName)) {
                throw new StoreBusyException();
            }

            RecordStore store = null;
            try {
                // createIfNecessary is true, so a missing store is created empty. getRecord then
                // fails with InvalidRecordIDException.
                store = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreFullException ex) {
                GameMIDlet.cout("RMSManager.openRMSDataInputStream(): RecordStoreFullException!");
            } catch (RecordStoreNotFoundException ex1) {
                GameMIDlet.cout("RMSManager.openRMSDataInputStream(): RecordStoreNotFoundException!");
            } catch (RecordStoreException ex2) {
                GameMIDlet.cout("RMSManager.openRMSDataInputStream(): Unknown RecordStoreException!");
            }
            if (store == null) {
                return null;
            }

            ByteArrayInputStream bais = null;
            InputStreamWrapper wrapper = null;

            try {
                byte[] data = store.getRecord(recordId);
                bais = new ByteArrayInputStream(data);
                wrapper = new InputStreamWrapper(bais, storeName);
            } catch (RecordStoreNotOpenException ex3) {
                GameMIDlet.cout("RMSManager.openRMSDataInputStream(): RecordStoreFullException!");
            } catch (InvalidRecordIDException ex4) {
                // This error closes the store and reaches the caller, while the other errors
                // return null. Nothing is registered, so the name stays free.
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException ignored) {
                } catch (RecordStoreException ignored) {
                }
                throw ex4;
            } catch (RecordStoreException ex5) {
                GameMIDlet.cout("RMSManager.openRMSInputStream(): Unknown RecordStoreException!");
            }
            // On any other failure the store is closed and nothing is registered.
            if (wrapper == null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException ignored) {
                }
                return null;
            }

            // Track open store: [isInput=true, recordId, stream, store]
            Object[] storeInfo = new Object[4];
            storeInfo[0] = new Boolean(true);
            storeInfo[1] = new Integer(recordId);
            storeInfo[2] = wrapper;
            storeInfo[3] = store;
            openStores.put(storeName, storeInfo);

            return wrapper;
        } catch (Throwable thrown) {
            // Passes checked exceptions such as InvalidRecordIDException through unchanged without
            // a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Open a record store for writing.
     * @param storeName Name of the record store
     * @param recordId Record ID to write
     * @return DataOutputStream wrapper
     */
    public static final DataOutputStream openOutputStream(String storeName, int recordId) {
        try {
            if (openStores.containsKey(storeName)) {
                throw new StoreBusyException();
            }

            // If opening fails, store stays null, but a stream is still returned and registered
            // with a null store.
            RecordStore store = null;
            try {
                store = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreFullException ex) {
                GameMIDlet.cout("RMSManager.openRMSDataOutputStream(): RecordStoreFullException!");
            } catch (RecordStoreNotFoundException ex1) {
                GameMIDlet.cout("RMSManager.openRMSDataOutputStream(): RecordStoreNotFoundException!");
            } catch (RecordStoreException ex2) {
                GameMIDlet.cout("RMSManager.openRMSDataOutputStream(): Unknown RecordStoreException!");
            }

            // Bytes are buffered in memory; no record is written in this method.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            RmsDataOutputStream output = new RmsDataOutputStream(baos, storeName);

            // Track open store: [isInput=false, recordId, stream, store]
            Object[] storeInfo = new Object[4];
            storeInfo[0] = new Boolean(false);
            storeInfo[1] = new Integer(recordId);
            storeInfo[2] = output;
            storeInfo[3] = store;
            openStores.put(storeName, storeInfo);

            return output;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Check if a record store exists.
     * @param storeName Name to check
     * @return true if store exists
     */
    public static final boolean storeExists(String storeName) {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when the suite has no stores.
        if (stores == null) return false;

        for (int i = 0; i < stores.length; i++) {
            if (stores[i].equals(storeName)) {
                return true;
            }
        }
        return false;
    }

    /** Rethrows any throwable without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime. Declaring a RuntimeException return lets callers write
        // "throw rethrow(t)"; the method never returns normally.
        throw (T) thrown;
    }
}
