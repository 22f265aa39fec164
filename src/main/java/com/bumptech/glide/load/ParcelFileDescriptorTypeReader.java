/*
 * Gives an ImageHeaderParser the type of an image behind a ParcelFileDescriptor, keeping the
 * descriptor at offset 0 on entry and on exit. Every call rewinds the descriptor, opens a
 * FileInputStream over it, and wraps that in a pooled stream for the parser. Closing the wrapper
 * returns its buffer to arrayPool and leaves the descriptor open, so readers can take turns on it.
 */
package com.bumptech.glide.load;

import buffer.PooledInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;

import pool.BytePool;

public final class ParcelFileDescriptorTypeReader implements ImageHeaderParserUtils.TypeReader {
    public final ParcelFileDescriptorRewinder rewinder;
    public final BytePool arrayPool;

    public ParcelFileDescriptorTypeReader(ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, BytePool arrayPool) {
        this.rewinder = parcelFileDescriptorRewinder;
        this.arrayPool = arrayPool;
    }

    /**
     * Opens a new stream over the descriptor on every call. On both the success and failure paths
     * the stream is closed, close errors are ignored, and this.rewinder.rewindAndGet() is called before the result
     * returns or the error is rethrown.
     */
    public final ImageHeaderParser.ImageType getTypeAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
        PooledInputStream stream = null;
        ImageHeaderParser.ImageType imageType;
        try {
            // The parser reads through the pooled wrapper, so it can mark and reset even though a
            // FileInputStream supports neither.
            stream = new PooledInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.arrayPool);
            imageType = imageHeaderParser.getType(stream);
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            this.rewinder.rewindAndGet();
            throw th;
        }
        try {
            // Closing only returns the pooled buffer; the FileInputStream under it is not closed,
            // because that would close the descriptor.
            stream.close();
        } catch (IOException ignored) {
        }
        this.rewinder.rewindAndGet();
        return imageType;
    }
}
