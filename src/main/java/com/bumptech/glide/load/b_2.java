package com.bumptech.glide.load;

import buffer.PooledInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;

import pool.BytePool;

public final class b_2 implements c_2.a_2 {
    public final ParcelFileDescriptorRewinder a;
    public final BytePool b;

    public b_2(ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, BytePool arrayPool) {
        this.a = parcelFileDescriptorRewinder;
        this.b = arrayPool;
    }

    /** The orientation twin of a_2.a: same stream, closing and rewinding on both paths. */
    public final int a(ImageHeaderParser imageHeaderParser) throws IOException {
        PooledInputStream stream = null;
        int orientation;
        try {
            stream = new PooledInputStream(new FileInputStream(this.a.a().getFileDescriptor()), this.b);
            orientation = imageHeaderParser.b(stream, this.b);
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
        return orientation;
    }
}
