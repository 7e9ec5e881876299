package com.brivazo.im.utils;

/**
 * Sequence numbers of request headers, by which replies are matched to their requests. Message sends carry the
 * local message id (positive) as their sequence number instead, so these count down from -1 and never meet them.
 */
public class SequenceNumberMaker {
    private static final SequenceNumberMaker INSTANCE = new SequenceNumberMaker();

    private short next = -1;

    public static SequenceNumberMaker getInstance() {
        return INSTANCE;
    }

    public synchronized short make() {
        short seq = next;
        next = (short) (next == Short.MIN_VALUE ? -1 : next - 1);
        return seq;
    }
}
