/*
 * Unchecked exception that, when constructed, logs its message and every stack frame at error
 * level through Logger under its own tag.
 */
package com.brivazo.im.packet.exception;

import com.brivazo.im.log.Logger;

public class PacketProtocolException extends RuntimeException {
    private  static final String TAG = "PacketProtocolException";

    public PacketProtocolException(String cause){
        super(cause);
        Logger.e(TAG, cause);
        StackTraceElement[] arrs = getStackTrace();
        for (StackTraceElement ste : arrs){
            Logger.e(TAG, ste.toString());
        }
    }
}
