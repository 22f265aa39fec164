/*
 * Checks that ImageHeaderParserUtils hands each parser in a list the input from its first byte.
 * The input may be a stream without mark support, a ByteBuffer or a rewindable file descriptor.
 * The first parser always consumes three bytes and recognises nothing. The second parser needs to
 * see HEADER[0], so it passes only if the utilities rewind between parsers. Null inputs must come
 * back as UNKNOWN or -1.
 */
package com.bumptech.glide.load;

import static org.junit.Assert.assertEquals;

import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pool.BytePool;

@RunWith(RobolectricTestRunner.class)
public class ImageHeaderTest {
    /**
     * The second byte, 6, is what a knowing parser reports as the orientation.
     */
    private static final byte[] HEADER = {(byte) 0x89, 6, 'N', 'G'};
    /** Reads three bytes and knows nothing, then a parser that knows a PNG from its first byte. */
    private static final List<ImageHeaderParser> PARSERS = Arrays.asList(parser(false), parser(true));
    private final BytePool pool = new BytePool();

    private static ImageHeaderParser parser(boolean knows) {
        return new ImageHeaderParser() {
            @Override
            public ImageType getType(InputStream in) throws IOException {
                // The stream form goes through getOrientation, so it also reads three bytes.
                return getOrientation(in, null) == -1 ? ImageType.UNKNOWN : ImageType.PNG;
            }

            @Override
            public ImageType getType(ByteBuffer buffer) {
                // get(0) is an absolute read and leaves the buffer's position unchanged.
                return knows && buffer.get(0) == HEADER[0] ? ImageType.PNG : ImageType.UNKNOWN;
            }

            @Override
            public int getOrientation(InputStream in, BytePool pool) throws IOException {
                int first = in.read();
                int orientation = in.read();
                in.read();
                // read() returns 0 to 255 while HEADER[0] is negative as a byte, so it is masked
                // before comparing.
                return knows && first == (HEADER[0] & 0xff) ? orientation : -1;
            }
        };
    }

    /** A stream without mark and reset. */
    private static InputStream stream() {
        return Channels.newInputStream(Channels.newChannel(new ByteArrayInputStream(HEADER)));
    }

    @Test
    public void eachParserStartsFromTheSamePlace() throws IOException {
        // The first parser reads three bytes and gives -1, that is UNKNOWN; the second must still
        // read HEADER[0] to answer PNG.
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(PARSERS, stream(), pool));
        assertEquals(6, ImageHeaderParserUtils.getOrientation(PARSERS, stream(), pool));
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getType(PARSERS, ByteBuffer.wrap(HEADER)));
        // With the first parser alone, -1 means no parser recognised the input.
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(PARSERS.subList(0, 1), stream(), pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(PARSERS, null, pool));
        assertEquals(-1, ImageHeaderParserUtils.getOrientation(PARSERS, null, pool));
        assertEquals(ImageType.UNKNOWN, ImageHeaderParserUtils.getType(PARSERS, null));
    }

    @Test
    public void descriptorIsReadThenRewound() throws IOException {
        File file = File.createTempFile("header", ".png");
        Files.write(file.toPath(), HEADER);
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        ParcelFileDescriptorRewinder rewinder = new ParcelFileDescriptorRewinder(descriptor);
        // The same rewinder serves every call below, so each reader must start from the file's
        // beginning.
        assertEquals(ImageType.PNG, ImageHeaderParserUtils.getTypeInternal(PARSERS, new ParcelFileDescriptorTypeReader(rewinder, pool)));
        assertEquals(6, ImageHeaderParserUtils.getOrientationInternal(PARSERS, new ParcelFileDescriptorOrientationReader(rewinder, pool)));
        assertEquals(-1, ImageHeaderParserUtils.getOrientationInternal(Collections.singletonList(PARSERS.get(0)), new ParcelFileDescriptorOrientationReader(rewinder, pool)));
        // A new read from the descriptor returns the first byte, so the rewinder leaves the file
        // offset at the start.
        assertEquals(HEADER[0] & 0xff, new FileInputStream(descriptor.getFileDescriptor()).read());
    }
}
