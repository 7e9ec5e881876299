package com.ixronex.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A request body with its content type. Bodies made by create hold their bytes, which
 * {@link #getBytes()} returns; a body that streams itself returns null there.
 */
public abstract class AMRequestBody {
    public abstract AMMediaType contentType();

    public abstract void writeTo(OutputStream out) throws IOException;

    public byte[] getBytes() {
        return null;
    }

    public static AMRequestBody create(AMMediaType contentType, String content) {
        String text = content == null ? "" : content;
        return create(contentType, text.getBytes(contentType == null ? java.nio.charset.Charset.forName("UTF-8") : contentType.charset()));
    }

    public static AMRequestBody create(final AMMediaType contentType, final byte[] content) {
        return new AMRequestBody() {
            @Override
            public AMMediaType contentType() {
                return contentType;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                out.write(content);
            }

            @Override
            public byte[] getBytes() {
                return content;
            }
        };
    }
}
