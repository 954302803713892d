// Stand-in for the Java side of the VPN core's argument buffer, which ships with the core and can't be had.
package kmgGajLib;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Values are written one after another and read back from the
 * start in the same order: a string or byte slice as a 4-byte length and its bytes, an int64 as 8
 * bytes, a bool as 1 byte. ResetToWrite empties the buffer so the side that has read the arguments
 * writes its reply, which the caller then reads from its start.
 */
public class GoBuffer {
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ByteBuffer in;

    /** Setup the bridge needs before its first call; this stand-in needs none. */
    public static void init() {
    }

    public void writeString(String s) {
        writeByteSlice(s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8));
    }

    public void writeByteSlice(byte[] b) {
        byte[] data = b == null ? new byte[0] : b;
        out.write(ByteBuffer.allocate(4).putInt(data.length).array(), 0, 4);
        out.write(data, 0, data.length);
        in = null;
    }

    public void writeInt(long v) {
        out.write(ByteBuffer.allocate(8).putLong(v).array(), 0, 8);
        in = null;
    }

    public void writeBool(boolean v) {
        out.write(v ? 1 : 0);
        in = null;
    }

    public String readString() {
        return new String(readByteSlice(), StandardCharsets.UTF_8);
    }

    public byte[] readByteSlice() {
        byte[] b = new byte[reader().getInt()];
        in.get(b);
        return b;
    }

    public long readInt() {
        return reader().getLong();
    }

    public boolean readBool() {
        return reader().get() != 0;
    }

    public void ResetToWrite() {
        out = new ByteArrayOutputStream();
        in = null;
    }

    public void free() {
        out = null;
        in = null;
    }

    private ByteBuffer reader() {
        if (in == null) {
            in = ByteBuffer.wrap(out.toByteArray());
        }
        return in;
    }
}
