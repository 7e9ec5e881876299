package com.ixronex.net;

/**
 * Settings for {@link AMExecutorFactory#createExecutor}. legacyMode picks Volley, otherwise Cronet;
 * a timeout of 0 means the executor's default.
 */
public class AMExecutorConfig {
    public String userAgent = null;
    public boolean legacyMode = true;
    public int timeout = 0;
}
