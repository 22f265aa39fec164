/*
 * Gives an ImageHeaderParser the orientation of an image behind a ParcelFileDescriptor, with the
 * descriptor at offset 0 both before and after the call. Every call rewinds the descriptor, wraps
 * it in a new pooled stream, asks the parser, closes the wrapper and rewinds again.
 * ImageHeaderParserUtils.getOrientationInternal calls it once per parser.
 */
package com.bumptech.glide.load;

import buffer.PooledInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;

import pool.BytePool;

public final class ParcelFileDescriptorOrientationReader implements ImageHeaderParserUtils.OrientationReader {
    public final ParcelFileDescriptorRewinder rewinder;
    public final BytePool arrayPool;

    public ParcelFileDescriptorOrientationReader(ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, BytePool arrayPool) {
        this.rewinder = parcelFileDescriptorRewinder;
        this.arrayPool = arrayPool;
    }

    /** The orientation twin of ParcelFileDescriptorTypeReader.getTypeAndRewind: same stream, closing and rewinding on both paths. */
    public final int getOrientationAndRewind(ImageHeaderParser imageHeaderParser) throws IOException {
        PooledInputStream stream = null;
        int orientation;
        try {
            // rewindAndGet() runs first, so the new FileInputStream starts reading at offset 0
            // whatever earlier readers did.
            stream = new PooledInputStream(new FileInputStream(this.rewinder.rewindAndGet().getFileDescriptor()), this.arrayPool);
            orientation = imageHeaderParser.getOrientation(stream, this.arrayPool);
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            // The rewind runs on failure too, so the next parser or reader still starts at offset
            // 0.
            this.rewinder.rewindAndGet();
            throw th;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        // The rewind runs after close() because the parser's reads moved the shared file offset of
        // the descriptor.
        this.rewinder.rewindAndGet();
        return orientation;
    }
}
