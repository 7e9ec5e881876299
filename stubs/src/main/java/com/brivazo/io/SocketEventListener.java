// Stand-in for the native socket library's Java callback interface (com.brivazo.io), which can't be had.
package com.brivazo.io;

/**
 * Callbacks of {@link Network}, called on the socket's own thread.
 */
public interface SocketEventListener {
    /** One whole frame (header and body) read from socket handle {@code handle}. */
    void onRead(int handle, byte[] data, int len);

    /** The socket closed or failed; {@code reason} is a {@link com.brivazo.io.support.CloseReasonEnum} code. */
    void onClose(int handle, int reason);

    /** The socket connected. */
    void onConnect(int handle);
}
