// Stand-in for the printer SDK's font download helper: the header that goes before a file's bytes.
package com.zebra.sdk.util.internal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A file reaches the printer as "~DYd:name,B,ext,size,," followed by exactly size raw bytes; the
 * printer stores them as d:name.ext.
 */
public class FontConverterHelper {

    private FontConverterHelper() {
    }

    /**
     * The header for a font of size bytes. fontType 'T' (TrueType) or 'E' (TrueType extension)
     * gives the extension when the name has none.
     */
    public static InputStream getFontHeader(long size, String fontFormatFilename, char fontType) {
        String name = fontFormatFilename;
        if (name.lastIndexOf('.') <= name.indexOf(':')) {
            name += fontType == 'E' ? ".TTE" : ".TTF";
        }
        return new ByteArrayInputStream(getDownloadHeader(name, size).getBytes());
    }

    /**
     * As getFontHeader(long, ...), counting the font's bytes by reading font to its end; the caller
     * rewinds it.
     */
    public static InputStream getFontHeader(InputStream font, String fontFormatFilename, char fontType) throws IOException {
        return getFontHeader(font.transferTo(OutputStream.nullOutputStream()), fontFormatFilename, fontType);
    }

    /**
     * The header storing size bytes as fileName ("D:NAME.EXT"; drive E: when it has none).
     */
    public static String getDownloadHeader(String fileName, long size) {
        String name = fileName.indexOf(':') == 1 ? fileName : "E:" + fileName;
        int dot = name.lastIndexOf('.');
        String extension = dot > 1 ? name.substring(dot + 1) : "";
        return "~DY" + (dot > 1 ? name.substring(0, dot) : name) + ",B," + extension + "," + size + ",,";
    }
}
