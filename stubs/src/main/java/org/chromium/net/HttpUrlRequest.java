// Stand-in for the old Cronet API's org.chromium.net.HttpUrlRequest: the members com.ixronex.net
// calls on a request.
package org.chromium.net;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface HttpUrlRequest {
    void setHttpMethod(String method);

    void setUploadData(String contentType, byte[] data);

    void start();

    void cancel();

    int getHttpStatusCode();

    String getHttpStatusText();

    String getContentType();

    long getContentLength();

    IOException getException();

    Map<String, List<String>> getAllHeaders();

    byte[] getResponseAsBytes();
}
