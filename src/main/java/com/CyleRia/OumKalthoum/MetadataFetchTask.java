/*
 * doInBackground does the network work and returns only the metadata, so it keeps the url and
 * errorCode in fields for onPostExecute to read back when the result is null. Both steps must
 * therefore run on the same task object. parseStatistics is static and uses only its argument, so
 * it can be called without a task.
 */
package com.CyleRia.OumKalthoum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches a live stream's statistics from its server's status page "7.html" (on the stream URL's
 * host and port) and hands them to the listener. On a failure the listener gets onError with the
 * stream URL and one of the ERROR_ codes, then StreamMetadata.empty(), so the dialog opens
 * without statistics.
 */
final class MetadataFetchTask extends TrackInfoTask<String, StreamMetadata> {
    /** The server could not be reached or read. */
    static final int ERROR_IO = -1;
    /** The server answered with an HTTP status other than 200. */
    static final int ERROR_HTTP_STATUS = -2;
    /** The page holds no statistics line. */
    static final int ERROR_NO_STATISTICS = -3;

    private final LoadListener listener;
    private String url;
    /**
     * Set only on a null result and stays 0 after a success; every null return in doInBackground
     * sets it first.
     */
    private int errorCode;

    MetadataFetchTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... params) {
        // Only the first parameter is used; it is kept so a failure can be reported with the
        // stream it belongs to.
        url = params[0];
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(url);
            // Keeps the stream's scheme, host and port and swaps the path, so a stream on port
            // 8000 at /stream becomes port 8000 at /7.html. A URL with no port gives -1, which
            // keeps the scheme's default port.
            URL page = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) page.openConnection();
            // Both timeouts use CONNECT_TIMEOUT_MS, so a silent server ends as a
            // SocketTimeoutException, an IOException, which maps to ERROR_IO.
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(CONNECT_TIMEOUT_MS);
            // The server sends the status page, not the stream, only to a browser's user agent.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any reply other than 200 stops here before the body is read; the finally block still
            // disconnects.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_HTTP_STATUS;
                return null;
            }
            String html;
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies the whole body in 1 KB chunks until read returns -1 at end of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // Decodes as UTF-8 whatever charset the server declares.
                html = out.toString(StandardCharsets.UTF_8.name());
            }
            StreamMetadata metadata = parseStatistics(html);
            // A page that arrives but cannot be parsed is the only path that sets
            // ERROR_NO_STATISTICS.
            if (metadata == null) {
                errorCode = ERROR_NO_STATISTICS;
            }
            return metadata;
        } catch (IOException e) {
            e.printStackTrace();
            errorCode = ERROR_IO;
            return null;
        } finally {
            // connection stays null when the URL is malformed, because new URL throws
            // MalformedURLException, an IOException, before openConnection runs.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Parses the line inside the page's body: current listeners, stream status, peak listeners,
     * max listeners, unique listeners, bitrate and song title (which may hold commas). Returns
     * null when the page has no such line.
     */
    static StreamMetadata parseStatistics(String html) {
        // Searches in lower case so that tags such as <BODY> also match, but cuts from the
        // original html so the title keeps its case.
        String lower = html.toLowerCase();
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        // Also rejects a page that has <body> but no </body>, since end is then -1 and less than
        // start.
        if ((start < 0) || (end < start)) {
            return null;
        }
        // The limit of 7 leaves the rest of the line, commas included, in the seventh field:
        // 12,1,40,100,30,128,Song, Live gives six numbers and the title "Song, Live".
        String[] fields = html.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return null;
        }
        try {
            // Fields come in page order, but the constructor takes the status first; a single
            // non-numeric field rejects the whole page.
            int currentListeners = Integer.parseInt(fields[0].trim());
            int streamStatus = Integer.parseInt(fields[1].trim());
            int peakListeners = Integer.parseInt(fields[2].trim());
            int maxListeners = Integer.parseInt(fields[3].trim());
            int uniqueListeners = Integer.parseInt(fields[4].trim());
            int bitrate = Integer.parseInt(fields[5].trim());
            return new StreamMetadata(streamStatus, currentListeners, uniqueListeners,
                    peakListeners, maxListeners, bitrate, fields[6].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(StreamMetadata result) {
        // An error is reported before the listener gets the empty metadata, so onError always runs
        // ahead of onItemReady.
        if (result == null) {
            listener.onError(url, errorCode);
            result = StreamMetadata.empty();
        }
        listener.onItemReady(result);
    }
}
