package com.bumptech.glide.load;

import buffer.PooledInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;

import pool.BytePool;

public final class a_2 implements c_2.b_2 {
    public final ParcelFileDescriptorRewinder a;
    public final BytePool b;

    public a_2(ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, BytePool arrayPool) {
        this.a = parcelFileDescriptorRewinder;
        this.b = arrayPool;
    }

    /**
     * Opens a new stream over the descriptor on every call. On both the success and failure paths
     * the stream is closed, close errors are ignored, and this.a.a() is called before the result
     * returns or the error is rethrown.
     */
    public final ImageHeaderParser.ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
        PooledInputStream stream = null;
        ImageHeaderParser.ImageType imageType;
        try {
            stream = new PooledInputStream(new FileInputStream(this.a.a().getFileDescriptor()), this.b);
            imageType = imageHeaderParser.d(stream);
        } catch (Throwable th) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            this.a.a();
            throw th;
        }
        try {
            stream.close();
        } catch (IOException ignored) {
        }
        this.a.a();
        return imageType;
    }
}
