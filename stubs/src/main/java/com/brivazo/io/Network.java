// Stand-in for the native socket library com.brivazo.io.Network, which can't be had: plain Java TCP sockets.
package com.brivazo.io;

import com.brivazo.io.support.CloseReasonEnum;
import com.brivazo.io.support.SocketStatusEnum;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TCP sockets addressed by int handles. Each socket has a thread that connects and then reads frames: the first
 * 4 bytes of a frame (big-endian) give the whole frame's length, header included, and each frame is handed to
 * {@link SocketEventListener#onRead} whole. A socket closed through {@link #close} reports nothing.
 */
public class Network {
    private static final int CONNECT_TIMEOUT_MS = 10 * 1000;
    /** Smallest frame: the 4-byte length field itself; frames above MAX_FRAME are taken as a broken stream. */
    private static final int MIN_FRAME = 4;
    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private static final Network INSTANCE = new Network();

    private final AtomicInteger nextHandle = new AtomicInteger(1);
    private final Map<Integer, Conn> conns = new ConcurrentHashMap<>();
    private volatile SocketEventListener listener;

    public static Network getInstance() {
        return INSTANCE;
    }

    public void initSetup(SocketEventListener l) {
        listener = l;
    }

    /** Starts connecting and returns the handle at once (-1 when no socket can be made); the outcome comes through the listener. */
    public int doconnect(String ip, int port, int flag) {
        if (ip == null || ip.isEmpty() || port <= 0 || port > 65535) {
            return -1;
        }
        Conn c = new Conn(nextHandle.getAndIncrement(), ip, port);
        conns.put(c.handle, c);
        c.start();
        c.started.countDown();
        return c.handle;
    }

    /** Writes len bytes; returns len, or -1 when the handle is not connected or the write fails. */
    public int write(int handle, byte[] data, int len) {
        Conn c = conns.get(handle);
        if (c == null || c.status != SocketStatusEnum.NET_STATE_CONNECTED || data == null || len < 0 || len > data.length) {
            return -1;
        }
        try {
            synchronized (c) {
                OutputStream out = c.socket.getOutputStream();
                out.write(data, 0, len);
                out.flush();
            }
            return len;
        } catch (IOException e) {
            return -1;
        }
    }

    public void close(int handle) {
        Conn c = conns.remove(handle);
        if (c != null) {
            c.closedByUser = true;
            c.status = SocketStatusEnum.NET_STATE_CLOSED;
            c.closeQuietly();
        }
    }

    public int getStatus(int handle) {
        Conn c = conns.get(handle);
        return (c == null ? SocketStatusEnum.NET_STATE_CLOSED : c.status).ordinal();
    }

    private final class Conn extends Thread {
        final int handle;
        final String ip;
        final int port;
        final Socket socket = new Socket();
        volatile SocketStatusEnum status = SocketStatusEnum.NET_STATE_CONNECTING;
        volatile boolean closedByUser;
        /** Connecting starts once doconnect has the handle to return; callbacks come on this thread. */
        final CountDownLatch started = new CountDownLatch(1);

        Conn(int handle, String ip, int port) {
            super("io-socket-" + handle);
            setDaemon(true);
            this.handle = handle;
            this.ip = ip;
            this.port = port;
        }

        @Override
        public void run() {
            try {
                started.await();
                socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                socket.setTcpNoDelay(true);
            } catch (SocketTimeoutException e) {
                finish(CloseReasonEnum.SOCKET_ERROR_CONN_TIMEOUT);
                return;
            } catch (IOException | RuntimeException | InterruptedException e) {
                finish(CloseReasonEnum.SOCKET_ERROR_CONN_FAIL);
                return;
            }
            if (closedByUser) {
                closeQuietly();
                return;
            }
            status = SocketStatusEnum.NET_STATE_CONNECTED;
            SocketEventListener l = listener;
            if (l != null) {
                l.onConnect(handle);
            }
            CloseReasonEnum reason;
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int len = in.readInt();
                    if (len < MIN_FRAME || len > MAX_FRAME) {
                        throw new IOException("bad frame length " + len);
                    }
                    byte[] frame = new byte[len];
                    frame[0] = (byte) (len >>> 24);
                    frame[1] = (byte) (len >>> 16);
                    frame[2] = (byte) (len >>> 8);
                    frame[3] = (byte) len;
                    in.readFully(frame, 4, len - 4);
                    l = listener;
                    if (l != null && !closedByUser) {
                        l.onRead(handle, frame, len);
                    }
                }
            } catch (EOFException e) {
                reason = CloseReasonEnum.SOCKET_ERROR_CLOSE;
            } catch (IOException | RuntimeException e) {
                reason = CloseReasonEnum.SOCKET_ERROR_JAVA_EXCEPTION;
            }
            finish(reason);
        }

        private void finish(CloseReasonEnum reason) {
            status = SocketStatusEnum.NET_STATE_CLOSED;
            closeQuietly();
            if (closedByUser) {
                return;
            }
            conns.remove(handle);
            SocketEventListener l = listener;
            if (l != null) {
                l.onClose(handle, reason.ordinal());
            }
        }

        void closeQuietly() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
