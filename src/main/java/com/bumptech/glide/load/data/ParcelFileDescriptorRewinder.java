/*
 * Wraps a ParcelFileDescriptor so that callers can move its shared file offset back to 0 before
 * each new read.
 */
package com.bumptech.glide.load.data;

import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;

public final class ParcelFileDescriptorRewinder {
    /**
     * Every stream opened over this descriptor shares its file offset, which is why a rewind here
     * affects all of them.
     */
    private final ParcelFileDescriptor pfd;

    public ParcelFileDescriptorRewinder(ParcelFileDescriptor parcelFileDescriptor) {
        this.pfd = parcelFileDescriptor;
    }

    /** Rewinds the descriptor to offset 0 and returns it. */
    public ParcelFileDescriptor rewindAndGet() throws IOException {
        // Not closed: closing this stream would close the descriptor itself on the JVM.
        new FileInputStream(pfd.getFileDescriptor()).getChannel().position(0);
        return pfd;
    }
}
