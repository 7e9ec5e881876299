// Stand-in for the native socket library's socket states (com.brivazo.io.support), which can't be had.
package com.brivazo.io.support;

/**
 * State of a socket handle of {@link com.brivazo.io.Network}; the int code of getStatus is the ordinal.
 */
public enum SocketStatusEnum {
    NET_STATE_CLOSED,
    NET_STATE_CONNECTING,
    NET_STATE_CONNECTED;

    public static SocketStatusEnum valueOfJni(int code) {
        SocketStatusEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : NET_STATE_CLOSED;
    }
}
