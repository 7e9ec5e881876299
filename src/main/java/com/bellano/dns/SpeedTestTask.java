/*
 * Measures how quickly one address answers, in one of two ways fixed by the constructor used: a
 * timed TCP connect to an address and port, or a timed HTTP GET to a URL whose body must read
 * 1001. run executes the chosen probe on a background-priority thread. The probe passes a
 * SpeedTestResult with the elapsed milliseconds to the response callback, or passes an exception
 * to the error callback. Either callback may be null, in which case that outcome is dropped.
 */
package com.bellano.dns;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

class SpeedTestTask implements Runnable {

    private static final String LOG_TAG = "DNS_SpeedTestTask";

    private static final int PINT_TYPE_IP = 0;
    private static final int PING_TYPE_URL = 1;
    /**
     * Set only by the constructors and read by run to pick the probe.
     */
    private final int mPingType;
    private final String mUrl;
    private final String mAuthority;
    private final String mIpAddress;
    private final int mPort;
    private final int mTimeout;
    private final ResponseCallback mResponseCallback;
    private final ErrorCallback mErrorCallback;
    private boolean mCancelled = false;

    public SpeedTestTask(String ipAddress, int port, int timeout,
            ResponseCallback responseCallback, ErrorCallback errorCallback) {
        super();
        mPingType = PINT_TYPE_IP;
        mUrl = null;
        mAuthority = null;
        // 获取后缀中有端口号，需要去掉
        if (ipAddress == null) {
            mIpAddress = "";
        } else if (ipAddress.contains(":") && ipAddress.indexOf(":") == ipAddress.lastIndexOf(":")) {
            int end = ipAddress.indexOf(":");
            mIpAddress = ipAddress.substring(0, end);
        } else {
            mIpAddress = ipAddress;
        }
        mPort = port;
        // A negative timeout falls back to 3000 ms; zero is kept, which Socket.connect treats as
        // no limit.
        mTimeout = timeout < 0 ? 3 * 1000 : timeout;
        mResponseCallback = responseCallback;
        mErrorCallback = errorCallback;
    }

    /**
     * In this mode ipAddress is only copied into the result; the request goes to url, and mPort is
     * not read by the HTTP probe.
     */
    public SpeedTestTask(String url, String authority, String ipAddress, int timeout,
            ResponseCallback responseCallback, ErrorCallback errorCallback) {
        super();
        mPingType = PING_TYPE_URL;
        mUrl = url;
        mAuthority = authority;
        mIpAddress = ipAddress;
        mPort = 80;
        mTimeout = timeout < 0 ? 3 * 1000 : timeout;
        mResponseCallback = responseCallback;
        mErrorCallback = errorCallback;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        if (mPingType == PINT_TYPE_IP) {
            performSocketConnect();
        } else if (mPingType == PING_TYPE_URL) {
            performConnectRequest();
        }
    }

    private void performConnectRequest() {
        long start = System.currentTimeMillis();
        HttpEntity entity = null;
        HttpURLConnection urlConnection = null;

        try {
            // Appending the start time makes each request URL distinct, which together with
            // setUseCaches(false) keeps a cached reply from being timed.
            String url = mUrl + "?time=" + start;
            URL urlObj = new URL(url);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            // Connect and read each get twice mTimeout, e.g. 3000 becomes 6000 ms apiece.
            urlConnection.setConnectTimeout(mTimeout * 2);
            urlConnection.setReadTimeout(mTimeout * 2);
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            // Sends mAuthority as the Host header, so the request can name a host other than the
            // one in mUrl.
            urlConnection.addRequestProperty("Host", mAuthority);
            urlConnection.setRequestMethod("GET");
            // Sends the request and blocks until the status line arrives; any non-2xx status ends
            // the probe as an error.
            int statusCode = urlConnection.getResponseCode();

            if (statusCode < 200 || statusCode > 299) {
                throw new IOException("Failed Status Code");
            }
            entity = entityFromConnection(urlConnection);
            // Timed once the status and stream are in hand but before the body is read, so the
            // figure covers connect and response headers only.
            long used = System.currentTimeMillis() - start;

            InputStream in = entity.getContent();
            if (in == null) {
                throw new IOException("Server Error");
            }
            // One read of at most 8 bytes; the decoded text must equal 1001 exactly, so a body
            // such as "1001\n" (5 bytes) is rejected.
            byte[] content = new byte[8];
            int realContentLength = in.read(content);
            // read returns -1 at end of stream; clamping to 0 turns an empty body into an empty
            // string that then fails the check.
            if (realContentLength < 0) {
                realContentLength = 0;
            } else if (realContentLength > content.length) {
                realContentLength = content.length;
            }
            String expectContent = new String(content, 0, realContentLength, Charset.forName("UTF-8"));
            if (!"1001".equals(expectContent)) {
                throw new IOException("Error Response");
            }

            if (mResponseCallback != null) {
                SpeedTestResult response = new SpeedTestResult(mIpAddress, (int) used);
                mResponseCallback.onResponse(response);
            }
        } catch (MalformedURLException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        } catch (IOException e1) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e1);
            }
        } catch (AssertionError e1) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(new IOException("AssertionError"));
            }
        } catch (Exception e1) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(new IOException("Exception"));
            }
        } finally {
            // Releases the body stream and the connection whatever the outcome; close failures are
            // ignored.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {}
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Times from before the socket is created until connect returns; no data is sent, and the
     * socket is always closed in finally.
     */
    private void performSocketConnect() {
        Socket socket = null;
        long start = System.currentTimeMillis();
        long used = 0;

        try {
            // The connect is limited by mTimeout.
            socket = new Socket();
            socket.connect(new InetSocketAddress(mIpAddress, mPort), mTimeout);

            // A socket is connected once connect returns, so used is the connect
            // time.
            if (socket.isConnected()) {
                long end = System.currentTimeMillis();
                used = end - start;
            }
            if (mResponseCallback != null) {
                SpeedTestResult response = new SpeedTestResult(mIpAddress, (int) used);
                mResponseCallback.onResponse(response);
            }
        } catch (UnknownHostException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        } catch (IOException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        } catch (IllegalArgumentException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(new IOException("IllegalArgumentException"));
            }
        } catch (AssertionError e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(new IOException("AssertionError"));
            }
        } catch (Exception e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(new IOException("Exception"));
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {}
            }
        }
    }

    @SuppressWarnings("unused")
    private void performPing() {
        long start = System.currentTimeMillis();
        long used = 0;

        try {
            InetAddress inetAddress = InetAddress.getByName(mIpAddress);
            boolean reachable = inetAddress.isReachable(mTimeout);

            if (reachable) {
                long end = System.currentTimeMillis();
                used = end - start;
            }
            if (mResponseCallback != null) {
                SpeedTestResult response = new SpeedTestResult(mIpAddress, (int) used);
                mResponseCallback.onResponse(response);
            }
        } catch (UnknownHostException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        } catch (IOException e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        } catch (Exception e) {
            if (mErrorCallback != null) {
                mErrorCallback.onErrorResponse(e);
            }
        }
    }

    /**
     * Falls back to the error stream when getInputStream throws; that stream can be null, which
     * performConnectRequest checks for.
     */
    private static HttpEntity entityFromConnection(HttpURLConnection conn) {
        BasicHttpEntity entity = new BasicHttpEntity();
        InputStream inputStream;
        try {
            inputStream= conn.getInputStream();
        } catch (IOException ioe) {
            inputStream = conn.getErrorStream();
        }
        entity.setContent(inputStream);
        entity.setContentLength(conn.getContentLength());
        entity.setContentEncoding(conn.getContentEncoding());
        entity.setContentType(conn.getContentType());
        return entity;
    }

    /**
     * Only sets the flag that isCancelled returns; run does not read it.
     */
    public void cancel() {
        this.mCancelled = true;
    }

    public boolean isCancelled() {
        return this.mCancelled;
    }

    interface ResponseCallback {

        /**
         * Called when a response is received.
         */
        void onResponse(SpeedTestResult response);
    }

    interface ErrorCallback {
        /**
         * Called when an error has occurred, with the causing exception.
         */
        void onErrorResponse(Exception ex);
    }
}
