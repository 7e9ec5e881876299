package com.ixronex.net;

import com.android.volley.VolleyError;

/**
 * A response that arrived but could not be decoded; it keeps the text that failed, if any.
 */
class VolleyParseError extends VolleyError {
    private final String originContent;

    public VolleyParseError(Throwable cause) {
        this(cause, null);
    }

    public VolleyParseError(Throwable cause, String originContent) {
        super(cause);
        this.originContent = originContent;
    }

    public String getOriginContent() {
        return originContent == null ? "ParseError" : originContent;
    }
}
