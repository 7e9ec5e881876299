/*
 * IOException that carries the raw text which failed to parse; getOriginContent returns that text,
 * or "ParseError" when none was given.
 */
package com.ixronex.net;

import java.io.IOException;

/**
 * Custom parse error.
 */
class AMParseError extends IOException {
    private final String originContent;

    public AMParseError(Throwable cause) {
        super(cause);
        originContent = null;
    }

    public AMParseError(Throwable cause, String originContent) {
        super(cause);
        this.originContent = originContent;
    }

    public String getOriginContent() {
        return originContent == null ? "ParseError" : originContent;
    }
}
