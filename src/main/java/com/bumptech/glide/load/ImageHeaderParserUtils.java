/*
 * Asks a list of ImageHeaderParsers, in order, for an image's type or orientation, and returns the
 * first real answer. The stream versions mark the stream once and reset it after every parser, so
 * each parser reads from the same start. The ByteBuffer version does no rewinding. The Internal
 * versions leave the rewinding to a reader that opens a new stream per parser over a
 * ParcelFileDescriptor. -1 and UNKNOWN both mean no parser knew.
 */
package com.bumptech.glide.load;

import buffer.PooledInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.BytePool;

public final class ImageHeaderParserUtils {

    public interface OrientationReader {
    }

    public interface TypeReader {
    }

    /**
     * Returns the first result other than -1 from the parsers, in list order. It also returns -1
     * for a null stream or an empty list.
     */
    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, BytePool byteArrayPool) throws IOException {
        // This check comes before the list is touched, so a null stream returns -1 even when the
        // list is empty.
        if (inputStream == null) {
            return -1;
        }
        // mark/reset are needed to give each parser the same start, so a stream without them is
        // wrapped.
        if (!inputStream.markSupported()) {
            // Wrapping takes a 64 KB array from byteArrayPool; the wrapper is local to this call.
            inputStream = new PooledInputStream(inputStream, byteArrayPool);
        }
        // 5242880 is 5 * 1024 * 1024 bytes. A parser reading past that may leave the mark invalid,
        // and then reset can throw.
        inputStream.mark(5242880);
        // The list size is read once, so the list must not change during the loop.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                int orientation = imageHeaderParser.getOrientation(inputStream, byteArrayPool);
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

    /**
     * No mark/reset happens here: each call to getOrientationAndRewind opens its own stream and
     * rewinds the descriptor afterwards, so every parser starts at offset 0.
     */
    public static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Any OrientationReader that is not a ParcelFileDescriptorOrientationReader fails here
            // with ClassCastException.
            int orientation = ((ParcelFileDescriptorOrientationReader) reader).getOrientationAndRewind(list.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * Same mark/reset scheme as getOrientation(). UNKNOWN plays the role of -1.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, BytePool byteArrayPool) throws IOException {
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new PooledInputStream(inputStream, byteArrayPool);
        }
        // The same 5 MB limit as getOrientation() applies; a parser that reads past it may make
        // reset throw.
        inputStream.mark(5242880);
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser imageHeaderParser = list.get(i);
            try {
                ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream);
                if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                    return type;
                }
            } finally {
                inputStream.reset();
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Nothing rewinds the buffer between parsers, so each parser sees it in whatever state the
     * previous one left it.
     */
    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = list.get(i).getType(byteBuffer);
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Like getOrientationInternal, this has no null check on reader; a null reader with a
     * non-empty list fails at the cast's method call.
     */
    public static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader reader) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            // Only a ParcelFileDescriptorTypeReader works here; any other TypeReader throws
            // ClassCastException.
            ImageHeaderParser.ImageType type = ((ParcelFileDescriptorTypeReader) reader).getTypeAndRewind(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }
}
