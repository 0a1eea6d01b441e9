/*
 * Runs the tag lookup for a remote track that is not live. doInBackground opens the URL and reads
 * RIFF info from the response body through the inherited readRiffInfo. onPostExecute then hands
 * the result, or null after any failure, to the listener.
 */
package com.CyleRia.OumKalthoum;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the tags of a remote (not live) track from its URL and hands them to the listener (null
 * when none could be read).
 */
final class StreamInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener2 listener;

    StreamInfoTask(TrackInfoListener2 listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // params[0] is the track URL; only the first parameter is used.
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            // The same limit applies to connecting and to each read, so a stalled server ends the
            // lookup with a null result.
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            // Any status other than 200 gives null without reading the body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = connection.getInputStream()) {
                return readRiffInfo(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // disconnect runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo result) {
        // The listener is always called, with null for every failure, so it must handle null as
        // SecondaryInfoCallback does.
        listener.onTrackInfo(result);
    }
}
