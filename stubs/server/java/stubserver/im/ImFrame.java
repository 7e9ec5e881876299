// Stand-in IM server (part of the app's IM backend, which can't be had): one frame of the IM TCP protocol.
package stubserver.im;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A frame: a 36-byte big-endian header (length of the whole frame, version, flag, service id, command id,
 * server no, inner server no, client handle, user id, server timestamp, sequence no, reserved) and a body.
 * Strings are an int byte length and UTF-8 bytes; length 0 stands for an empty or missing string.
 */
public final class ImFrame {
    public static final int HEADER = 36;

    public final int sid;
    public final int cid;
    public final int seq;
    public final byte[] body;

    public ImFrame(int sid, int cid, int seq, byte[] body) {
        this.sid = sid;
        this.cid = cid;
        this.seq = seq;
        this.body = body == null ? new byte[0] : body;
    }

    /** Reads one frame; throws EOFException at the end of the stream. */
    public static ImFrame read(DataInputStream in) throws IOException {
        int len = in.readInt();
        if (len < HEADER || len > 16 * 1024 * 1024) {
            throw new IOException("bad frame length " + len);
        }
        byte[] rest = new byte[len - 4];
        in.readFully(rest);
        ByteBuffer b = ByteBuffer.wrap(rest);
        b.getShort();
        b.getShort();
        int sid = b.getShort();
        int cid = b.getShort();
        b.position(b.position() + 2 + 2 + 4 + 4 + 4);
        int seq = b.getInt();
        b.getInt();
        byte[] body = new byte[b.remaining()];
        b.get(body);
        return new ImFrame(sid, cid, seq, body);
    }

    public byte[] encode() {
        ByteBuffer b = ByteBuffer.allocate(HEADER + body.length);
        b.putInt(HEADER + body.length).putShort((short) 0x80).putShort((short) 0)
                .putShort((short) sid).putShort((short) cid).putShort((short) 0).putShort((short) 0)
                .putInt(0).putInt(0).putInt((int) (System.currentTimeMillis() / 1000)).putInt(seq).putInt(0)
                .put(body);
        return b.array();
    }

    public Reader reader() {
        return new Reader(body);
    }

    /** Body writer. */
    public static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        public Writer i32(int v) {
            out.write(v >>> 24);
            out.write(v >>> 16);
            out.write(v >>> 8);
            out.write(v);
            return this;
        }

        public Writer i16(int v) {
            out.write(v >>> 8);
            out.write(v);
            return this;
        }

        public Writer i8(int v) {
            out.write(v);
            return this;
        }

        public Writer bytes(byte[] v) {
            i32(v.length);
            out.write(v, 0, v.length);
            return this;
        }

        public Writer str(String v) {
            return bytes(v == null ? new byte[0] : v.getBytes(StandardCharsets.UTF_8));
        }

        public byte[] done() {
            return out.toByteArray();
        }
    }

    /** Body reader. */
    public static final class Reader {
        private final ByteBuffer b;

        Reader(byte[] body) {
            b = ByteBuffer.wrap(body);
        }

        public int i32() {
            return b.getInt();
        }

        public int i16() {
            return b.getShort();
        }

        public int i8() {
            return b.get() & 0xff;
        }

        public byte[] bytes() {
            byte[] v = new byte[b.getInt()];
            b.get(v);
            return v;
        }

        public String str() {
            byte[] v = bytes();
            return v.length == 0 ? null : new String(v, StandardCharsets.UTF_8);
        }
    }
}
