package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveStorage {
    private static SaveStorage storage;
    private String storeName;

    /**
     * One instance, made on the first call.
     */
    public static SaveStorage get() {
        if (storage == null)
            storage = new SaveStorage();
        return storage;
    }

    /**
     * Only keeps the name; the store is opened on each read.
     */
    public void open(String name) {
        storeName = name;
    }

    /**
     * Every record of the store begins with its key, written as UTF; the stream returned stands on
     * the data after it. A missing store or key throws.
     */
    public DataInputStream read(String key) throws IOException, RecordStoreException {
        // false: a missing store throws rather than being created.
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        try {
            RecordEnumeration records = store.enumerateRecords(null, null, false);
            while (records.hasNextElement()) {
                // Records are tried in enumeration order, and the first with the key wins.
                DataInputStream input = new DataInputStream(new ByteArrayInputStream(records.nextRecord()));
                if (input.readUTF().equals(key))
                    return input;
            }
        } finally {
            // The returned stream reads a byte array of its own, so it still works after the store
            // is closed.
            store.closeRecordStore();
        }
        throw new IOException("no record " + key + " in " + storeName);
    }
}
