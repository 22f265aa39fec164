/*
 * Names the image formats that parsers report, and the calls that read a format or an EXIF
 * orientation from a stream or a buffer.
 */
package com.bumptech.glide.load;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import pool.BytePool;

public interface ImageHeaderParser {

    enum ImageType {
        /**
         * ImageHeaderParserUtils treats UNKNOWN as "no answer" and moves on to the next parser.
         */
        UNKNOWN,
        JPEG,
        PNG,
        GIF,
        WEBP
    }

    ImageType getType(InputStream inputStream) throws IOException;

    ImageType getType(ByteBuffer byteBuffer) throws IOException;

    /** Returns the EXIF orientation, or -1 when unknown. */
    int getOrientation(InputStream inputStream, BytePool bytePool) throws IOException;
}
