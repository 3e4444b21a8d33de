/*
 * Checks how UsbInputStream buffers data from a UsbDataSource, using Source, whose read hands out
 * one queued string per call. available() is expected to fetch one chunk and keep it. Later read
 * and skip calls must drain that chunk before the source is asked again. A negative source code
 * must show as nothing available and as end of stream.
 */
package com.zebra.android.zebrautilities.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

import org.junit.Test;

public class UsbInputStreamTest {

    /** Gives the chunks in turn, then 0 (nothing arrived in time); a negative code instead, when set. */
    static class Source extends UsbDataSource {
        final ArrayDeque<String> chunks = new ArrayDeque<String>();
        int code;

        Source(String... chunks) {
            super(null, null);
            for (String c : chunks) {
                this.chunks.add(c);
            }
        }

        @Override
        public int read(byte[] buffer, int bytesToRead, int timeout) {
            // While code is negative, the queue is left untouched and that code is returned on
            // every call.
            String c = code < 0 ? null : chunks.poll();
            if (c == null) {
                return code;
            }
            byte[] b = c.getBytes(StandardCharsets.ISO_8859_1);
            // bytesToRead and timeout are ignored, and the whole chunk is copied, so each chunk
            // must fit the stream's buffer.
            System.arraycopy(b, 0, buffer, 0, b.length);
            return b.length;
        }
    }

    @Test
    public void availableKeepsWhatItPeeks() throws Exception {
        UsbInputStream in = new UsbInputStream(new Source("\u00FFbc", "de"));
        assertEquals(3, in.available());
        // Still 3, not 5: the peeked chunk is kept and "de" is not fetched.
        assertEquals(3, in.available());
        assertEquals(0xFF, in.read());
        byte[] buffer = new byte[5];
        // Only the two bytes left of the peeked chunk, though the buffer holds five.
        assertEquals(2, in.read(buffer));
        assertEquals(2, in.read(buffer, 2, 3));
        assertEquals("bcde", new String(buffer, 0, 4, StandardCharsets.ISO_8859_1));
        assertEquals(0, in.available());
    }

    @Test
    public void skipTakesPeekedBytesFirst() throws Exception {
        UsbInputStream in = new UsbInputStream(new Source("abc", "d"));
        in.available();
        assertEquals(2, in.skip(2));
        assertEquals('c', in.read());
        assertEquals('d', in.read());
    }

    @Test
    public void usbErrorCode() throws Exception {
        Source source = new Source("x");
        source.code = -7;
        UsbInputStream in = new UsbInputStream(source);
        // The code -7 is expected as no data rather than an exception, and read() then gives -1.
        assertEquals(0, in.available());
        assertEquals(-1, in.read());
    }
}
