package com.ixronex.net;

import java.nio.charset.Charset;

/**
 * A Content-Type value such as "application/x-www-form-urlencoded; charset=UTF-8".
 */
public final class AMMediaType {
    private final String mediaType;

    private AMMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public static AMMediaType parse(String string) {
        return string == null ? null : new AMMediaType(string.trim());
    }

    /**
     * The charset parameter, or UTF-8 when there is none or it is unknown.
     */
    public Charset charset() {
        for (String part : mediaType.split(";")) {
            String p = part.trim();
            if (p.regionMatches(true, 0, "charset=", 0, 8)) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", ""));
                } catch (Exception e) {
                    break;
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
