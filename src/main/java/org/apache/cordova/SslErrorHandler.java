/*
 * Lets an SSL-error receiver either cancel or proceed with the load.
 */
package org.apache.cordova;

public interface SslErrorHandler {
    public void cancel();
    public void proceed();
}
