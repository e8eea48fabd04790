package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * The resource pack: an entry count, then each entry's name (UTF), length (int) and bytes.
 */
public final class ResourceArchive {
    private final Hashtable entries = new Hashtable();

    public ResourceArchive(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            DataInputStream data = new DataInputStream(in);
            int count = data.readInt();
            for (int i = 0; i < count; i++) {
                String name = data.readUTF();
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                this.entries.put(name, bytes);
            }
            data.close();
        } catch (Exception e) {
            // a missing or broken pack leaves the archive empty
        }
    }

    /** The entry's bytes, or null when the pack has no such entry. */
    public byte[] readBytes(String name) {
        return (byte[]) this.entries.get(name);
    }
}
