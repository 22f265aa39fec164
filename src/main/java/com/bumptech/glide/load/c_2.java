package com.bumptech.glide.load;

import buffer.PooledInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.BytePool;

public final class c_2 {

    public interface a_2 {
    }

    public interface b_2 {
    }

    /**
     * Returns the first result other than -1 from the parsers, in list order. It also returns -1
     * for a null stream or an empty list.
     */
    public static int a(List<ImageHeaderParser> list, InputStream inputStream, BytePool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // mark/reset are needed to give each parser the same start, so a stream without them is
        // wrapped.
        if (!inputStream.markSupported()) {
            inputStream = new PooledInputStream(inputStream, byteArrayPool);
        }
        // 5242880 is 5 * 1024 * 1024 bytes. A parser reading past that may leave the mark invalid,
        // and then reset can throw.
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int orientation = imageHeaderParser.b(inputStream, byteArrayPool);
                if (orientation != -1) {
                    return orientation;
                }
            } finally {
                // Resets even when the parser throws or returns a result, so the stream is left at
                // the marked position.
                inputStream.reset();
            }
        }
        return -1;
    }

    public static int b(List<ImageHeaderParser> list, a_2 reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Any a_2 that is not a com.bumptech.glide.load.b_2 fails here with
            // ClassCastException.
            int orientation = ((com.bumptech.glide.load.b_2) reader).a(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same mark/reset scheme as a(). UNKNOWN plays the role of -1.
     */
    public static ImageHeaderParser.ImageType c(List<ImageHeaderParser> list, InputStream inputStream, BytePool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new PooledInputStream(inputStream, byteArrayPool);
        }
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.d(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType d(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = list.get(i).a(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static ImageHeaderParser.ImageType e(List<ImageHeaderParser> list, b_2 reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Only an a_2 instance works here; any other b_2 throws ClassCastException.
            ImageHeaderParser.ImageType type = ((com.bumptech.glide.load.a_2) reader).a(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
