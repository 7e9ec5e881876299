/*
 * Acts as a second IM client over a raw socket to the IM server on the loopback address. The
 * constructor starts a daemon thread that decodes every incoming frame into a queue. It then logs
 * in with a token the server issues for the uid and throws if the reply's second integer is
 * nonzero. next drains the queue until a frame of the wanted type arrives, and sendText and
 * nextText write and read the message body in the same field order. Closing the socket makes the
 * reader's read fail, which ends the thread.
 */
package com.brivazo.im;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.im.ImAuth;
import stubserver.im.ImFrame;

/** The other user of a chat: a bare connection to the IM server stand-in, outside the app. */
final class ImPeer implements AutoCloseable {
    final String uid;
    private final Socket socket;
    /**
     * The reader thread fills this queue and next drains it; a LinkedBlockingQueue made without a
     * capacity is effectively unbounded, so add never blocks the reader.
     */
    private final BlockingQueue<ImFrame> frames = new LinkedBlockingQueue<>();

    ImPeer(String uid) throws IOException {
        this.uid = uid;
        socket = new Socket(InetAddress.getLoopbackAddress(), ImAuth.server().port());
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    frames.add(ImFrame.read(in));
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(2, 3, new ImFrame.Writer().str(uid).str(ImAuth.server().issueToken(uid)).str("peer").i32(1).i32(4).i32(8));
        // The first integer of the login reply is skipped, and the second is the result code,
        // where 0 means accepted.
        ImFrame.Reader login = next(2, 4).reader();
        login.i32();
        if (login.i32() != 0) {
            throw new IOException("peer login refused");
        }
    }

    void send(int sid, int cid, ImFrame.Writer body) throws IOException {
        socket.getOutputStream().write(new ImFrame(sid, cid, 1, body.done()).encode());
    }

    void sendText(String to, String text) throws IOException {
        byte[] content = text.getBytes(StandardCharsets.UTF_8);
        send(4, 1, new ImFrame.Writer().i32((int) (System.currentTimeMillis() / 1000)).i32(1).str(uid).str(to).str(uid)
                .i16(4).i8(1).i8(0).bytes(content));
        // Blocks until the server answers, so each message is acknowledged before the next one is
        // sent.
        next(4, 2);
    }

    /** The next frame of this type (others are skipped); fails after 10 s. */
    ImFrame next(int sid, int cid) throws IOException {
        try {
            // Frames of any other type taken during the wait are dropped, so a later call to next
            // can no longer see them.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
                ImFrame f = frames.poll(100, TimeUnit.MILLISECONDS);
                if (f != null && f.sid == sid && f.cid == cid) {
                    return f;
                }
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        throw new IOException("no frame " + sid + "/" + cid);
    }

    /** The text of the next message pushed to this peer. */
    String nextText() throws IOException {
        // The header fields are skipped in the same order sendText writes them, leaving only the
        // content bytes.
        ImFrame.Reader r = next(4, 1).reader();
        r.i32();
        r.i32();
        r.str();
        r.str();
        r.str();
        r.i16();
        r.i8();
        r.i8();
        return new String(r.bytes(), StandardCharsets.UTF_8);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
