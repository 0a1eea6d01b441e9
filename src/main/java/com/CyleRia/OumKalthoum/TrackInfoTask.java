/*
 * Shared base for the tasks that fetch one track's info in the background, with static helpers
 * that pull the artist, album and year out of a RIFF file. readRiffInfo checks the header, walks
 * the top-level chunks by their size fields, and hands the first LIST chunk of type INFO to
 * parseInfo. parseInfo walks its sub-chunks and keeps three text tags. The read helpers loop until
 * the buffer is full, because one InputStream.read may return fewer bytes.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The task that loads the info of one track for the track info dialog: a live stream's
 * statistics (MetadataFetchTask) or a file's tags (AssetInfoTask, StreamInfoTask). The activity
 * keeps whichever runs, to cancel it.
 */
abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {
    /**
     * Fifteen seconds, in milliseconds.
     */
    static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Reads the artist (IART), album (IPRD) and year (ICRD) from a RIFF file's LIST/INFO chunk.
     * Returns null when the stream is not a RIFF file or holds no INFO chunk.
     */
    static TrackInfo readRiffInfo(InputStream in) throws IOException {
        // The 12-byte RIFF header is the "RIFF" id, a 4-byte size and a form type; only the id is
        // checked.
        byte[] header = new byte[12];
        // A stream shorter than 12 bytes throws EOFException instead of returning null.
        readFully(in, header);
        if (!"RIFF".equals(fourCc(header, 0))) {
            return null;
        }
        byte[] chunk = new byte[8];
        // The walk ends quietly once fewer than 8 bytes remain for a chunk header.
        while (read(in, chunk) == chunk.length) {
            String id = fourCc(chunk, 0);
            // Read as an unsigned 32-bit value, so sizes up to 4 GiB stay positive.
            long size = littleEndian(chunk, 4);
            // A LIST chunk under 4 bytes cannot hold a type, so it is skipped like any other
            // chunk.
            if ("LIST".equals(id) && size >= 4) {
                // The whole list is read into memory before its type is checked.
                byte[] list = new byte[(int) size];
                readFully(in, list);
                // A LIST of another type is consumed and dropped, and the walk moves on to the
                // next chunk.
                if ("INFO".equals(fourCc(list, 0))) {
                    return parseInfo(list);
                }
            } else {
                skipFully(in, size);
            }
            // Chunks are padded to an even size.
            if ((size & 1) != 0) {
                skipFully(in, 1);
            }
        }
        return null;
    }

    /**
     * Expects the list body starting with its 4-byte type, so the walk starts at offset 4. When a
     * tag appears twice the last one wins, and a missing tag stays null, which TrackInfo turns
     * into an empty string.
     */
    private static TrackInfo parseInfo(byte[] list) {
        String artist = null;
        String album = null;
        String year = null;
        int pos = 4;
        // Stops once no complete 8-byte sub-chunk header fits.
        while (pos + 8 <= list.length) {
            String id = fourCc(list, pos);
            int size = (int) littleEndian(list, pos + 4);
            int start = pos + 8;
            // A sub-chunk that claims more bytes than remain is cut at the list's end.
            int end = Math.min(start + size, list.length);
            int textEnd = start;
            // Text ends at the first NUL byte or at the sub-chunk's end.
            while ((textEnd < end) && (list[textEnd] != 0)) {
                textEnd++;
            }
            String text = new String(list, start, textEnd - start, StandardCharsets.UTF_8).trim();
            if ("IART".equals(id)) {
                artist = text;
            } else if ("IPRD".equals(id)) {
                album = text;
            } else if ("ICRD".equals(id)) {
                year = text;
            }
            // Steps past the data and its pad byte. For example, a sub-chunk at pos 4 with size 5
            // has data from 12 to 17, and the next one starts at 12 + 5 + 1 = 18.
            pos = start + size + (size & 1);
        }
        return new TrackInfo(artist, album, year);
    }

    private static String fourCc(byte[] b, int off) {
        return new String(b, off, 4, StandardCharsets.US_ASCII);
    }

    /**
     * Least significant byte first: bytes 0x10, 0x00, 0x00, 0x00 give 16, and bytes 0x00, 0x01,
     * 0x00, 0x00 give 256.
     */
    private static long littleEndian(byte[] b, int off) {
        return (b[off] & 0xffL) | ((b[off + 1] & 0xffL) << 8) | ((b[off + 2] & 0xffL) << 16)
                | ((b[off + 3] & 0xffL) << 24);
    }

    /**
     * Returns fewer bytes than b holds only when the stream ends first.
     */
    private static int read(InputStream in, byte[] b) throws IOException {
        int n = 0;
        while (n < b.length) {
            int r = in.read(b, n, b.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        return n;
    }

    private static void readFully(InputStream in, byte[] b) throws IOException {
        if (read(in, b) != b.length) {
            throw new EOFException();
        }
    }

    /**
     * When skip moves nothing, one byte is read instead. At end of stream the method returns
     * quietly, unlike readFully, which throws.
     */
    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    return;
                }
                skipped = 1;
            }
            n -= skipped;
        }
    }
}
