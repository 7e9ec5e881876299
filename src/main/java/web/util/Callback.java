/*
 * Two-outcome callback: a result string on success or an integer error number on failure.
 */
package web.util;

public interface Callback {
    public void onSuccess(String result);

    public void onFailure(int errNo);
}
