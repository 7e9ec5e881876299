package com.brivazo.im.timer;

/**
 * Callback for a timer task; the timer's work goes in process().
 */
public interface ITimerProcessor {
    /**
     * do the timer task goes here
     */
    public void process();
}
