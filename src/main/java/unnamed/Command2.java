package unnamed;

/**
 * A message between screens: a command name and its data fields. Fields are joined by '\n', so a
 * single field reads back as its own bytes; readInt reads the fields in order.
 */
public final class Command2 {
    public int type;
    public String command;
    public byte[] data;
    public String[] targets;
    private int readPos = 0;

    public Command2(int type, String command, byte[] data, String[] targets) {
        this.type = type;
        this.command = command;
        this.data = data;
        this.targets = targets;
    }

    public static byte[] encode(byte[][] fields) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                buffer.append('\n');
            }
            buffer.append(new String(fields[i]));
        }
        return buffer.toString().getBytes();
    }

    public static Command2 create(String command, byte[][] fields) {
        return new Command2(2, command, encode(fields), null);
    }

    public String getData() {
        return new String(this.data);
    }

    public String getState() {
        return getData();
    }

    public void rewind() {
        this.readPos = 0;
    }

    public int readInt() {
        String text = getData();
        int end = text.indexOf('\n', this.readPos);
        if (end < 0) {
            end = text.length();
        }
        int value = Integer.parseInt(text.substring(this.readPos, end).trim());
        this.readPos = end + 1;
        return value;
    }
}
