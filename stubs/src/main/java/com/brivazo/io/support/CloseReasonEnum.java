// Stand-in for the native socket library's close reasons (com.brivazo.io.support), which can't be had.
package com.brivazo.io.support;

/**
 * Why a socket of {@link com.brivazo.io.Network} closed; the int code passed to onClose is the ordinal.
 */
public enum CloseReasonEnum {
    SOCKET_ERROR_CLOSE,
    SOCKET_ERROR_CONN_FAIL,
    SOCKET_ERROR_CONN_TIMEOUT,
    SOCKET_ERROR_JAVA_EXCEPTION;

    public static CloseReasonEnum valueOfJni(int code) {
        CloseReasonEnum[] all = values();
        return code >= 0 && code < all.length ? all[code] : SOCKET_ERROR_CLOSE;
    }
}
