/*
 * Keeps string values by key in a Hashtable and saves them as one record of the RMS store "save"
 * followed by the id. open reads record 1 as an int count followed by that many UTF key and value
 * pairs, and commit writes the whole table back in the same layout. Ints are kept as decimal
 * strings. If reading fails partway, the pairs read before the failure stay loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Keyed values kept in one record of a javax.microedition.rms record store. Writes change the
 * values in memory and reach the store only on commit.
 */
public final class RecordStore {
    private final String storeName;
    private final Hashtable values = new Hashtable();

    private RecordStore(String storeName) {
        this.storeName = storeName;
    }

    public static RecordStore open(byte id) {
        // An id of 0 opens the store "save0".
        RecordStore store = new RecordStore("save" + id);
        try {
            javax.microedition.rms.RecordStore rms = javax.microedition.rms.RecordStore.openRecordStore(store.storeName, true);
            if (rms.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rms.getRecord(1)));
                int count = in.readInt();
                for (int i = 0; i < count; i++) {
                    // If a key appears twice in the record, its later value replaces the earlier
                    // one.
                    store.values.put(in.readUTF(), in.readUTF());
                }
            }
            rms.closeRecordStore();
        } catch (Exception e) {
            // an unreadable store starts empty
        }
        return store;
    }

    /** The stored number, or Integer.MIN_VALUE when the key is absent. */
    public int readInt(String key) {
        String value = (String) this.values.get(key);
        // Integer.MIN_VALUE marks an absent key, so a stored MIN_VALUE reads the same as no value.
        return value == null ? Integer.MIN_VALUE : Integer.parseInt(value);
    }

    public String readString(String key) {
        return (String) this.values.get(key);
    }

    public void writeInt(String key, int value) {
        this.values.put(key, String.valueOf(value));
    }

    public void writeString(String key, String value) {
        this.values.put(key, value);
    }

    public void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // The count comes first because open reads exactly that many pairs.
            out.writeInt(this.values.size());
            for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeUTF((String) this.values.get(key));
            }
            byte[] record = bytes.toByteArray();
            javax.microedition.rms.RecordStore rms = javax.microedition.rms.RecordStore.openRecordStore(this.storeName, true);
            // RMS numbers records from 1, so the first addRecord in an empty store creates record
            // 1, and setRecord(1) overwrites it on every later commit.
            if (rms.getNumRecords() == 0) {
                rms.addRecord(record, 0, record.length);
            } else {
                rms.setRecord(1, record, 0, record.length);
            }
            rms.closeRecordStore();
        } catch (Exception e) {
            // the values stay in memory when the store cannot be written
        }
    }
}
