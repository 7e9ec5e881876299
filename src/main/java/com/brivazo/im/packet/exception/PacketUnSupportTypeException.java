/*
 * Unchecked exception for unsupported field types that logs its message, each stack frame and a
 * separator through Logger on construction, under the tag string "PacketParseException".
 */
package com.brivazo.im.packet.exception;

import com.brivazo.im.log.Logger;

public class PacketUnSupportTypeException extends RuntimeException{

    private final static String TAG = "PacketParseException";

    public PacketUnSupportTypeException(String cause){
        super(cause);
        Logger.e(TAG, cause);
        StackTraceElement[] arrs = getStackTrace();
        for (StackTraceElement ste : arrs){
            Logger.e(TAG, ste.toString());
        }
        Logger.e(TAG, "************************************************");
    }
}
