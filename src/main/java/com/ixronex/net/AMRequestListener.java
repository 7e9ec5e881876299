package com.ixronex.net;

/**
 * 用于设置监听Request的整个生命周期：start, end。
 *
 */
public interface AMRequestListener {
    /**
     * @param requestStartTime  ReqStart
     * @param requestSize       请求的字节数(post, put包含body)
     */
    void onStart(long requestStartTime, long requestSize);

    /**
     * @param lastByteReceiveTimestamp LstBytRecv
     * @param statusCode               status code
     * @param receivedBytesCount       RecvBytes
     */
    void onEnd(int statusCode, long lastByteReceiveTimestamp, long receivedBytesCount);
}
