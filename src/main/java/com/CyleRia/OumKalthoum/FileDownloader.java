/*
 * Runs downloads one at a time on the IntentService worker. Each intent names a source URL and a
 * target path; the body is streamed into path.part and renamed to the path only when complete, so
 * a partial file never sits at the target path. A cancel intent sets cancelledUrl on the main
 * thread in onStartCommand, and the worker's copy loop checks it between reads. Every outcome is
 * broadcast with the URL, the path and the autoPlay flag echoed back.
 */
package com.CyleRia.OumKalthoum;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one url to a local path and reports DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR
 * by broadcast. The CANCEL action stops the download of its url, even while it runs.
 */
public class FileDownloader extends IntentService {

    static final String ACTION_CANCEL = "com.CyleRia.OumKalthoum.FileDownloader.action.CANCEL";

    /** The url whose download is to stop; set as soon as the CANCEL intent arrives. */
    volatile String cancelledUrl;

    public FileDownloader() {

        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents are handled one after another, so a cancel is noted here, before the queue.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {

            this.cancelledUrl = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");

        if (ACTION_CANCEL.equals(intent.getAction())) {

            // The download it was meant for has ended by now.
            if (url != null && url.equals(this.cancelledUrl)) {

                this.cancelledUrl = null;
            }

            return;
        }

        String path = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
        File file = new File(path);

        // Without OVERWRITE, an existing file is reported as DOWNLOADED at once and no connection
        // is made.
        if (!intent.getBooleanExtra("com.CyleRia.OumKalthoum.extra.OVERWRITE", false) && file.exists()) {

            this.broadcast("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADED", url, path, autoPlay, null);
            return;
        }

        File part = new File(path + ".part");
        HttpURLConnection connection = null;

        try {

            connection = (HttpURLConnection)new URL(url).openConnection();
            // The connection gets 15 s to connect and 30 s between reads. A timeout surfaces as an
            // IOException and ends in ERROR.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String accept = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ACCEPT_HEADER");

            if (accept != null) {

                connection.setRequestProperty("Accept", accept);
            }

            int code = connection.getResponseCode();

            // Any status outside 200–299 is an error, including a 3xx that the connection did not
            // follow itself.
            if (code < 200 || code > 299) {

                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }

            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra("com.CyleRia.OumKalthoum.extra.UNACCEPTABLE_MIME_TYPES");

            if (type != null && refused != null) {

                for (String mimeType : refused) {

                    // The content type is lowercased but the refused entries are not, so they
                    // match only if given in lower case. A prefix such as "text/" refuses every
                    // text type.
                    if (type.toLowerCase().startsWith(mimeType)) {

                        throw new IOException("Unacceptable content type " + type);
                    }
                }
            }

            // DOWNLOADING is sent only after the response has passed the status and type checks.
            this.broadcast("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADING", url, path, autoPlay, null);

            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {

                byte[] buffer = new byte[8192];

                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {

                    // Cancellation is checked once per buffer of up to 8192 bytes, so a stalled
                    // read delays it until the read timeout.
                    if (url.equals(this.cancelledUrl)) {

                        break;
                    }

                    out.write(buffer, 0, n);
                }
            }

            // It is checked again after the loop, so a cancel that arrives after the last read
            // still discards the part file.
            if (url.equals(this.cancelledUrl)) {

                part.delete();
                this.broadcast("com.CyleRia.OumKalthoum.FileDownloader.broadcast.CANCELLED", url, path, autoPlay, null);
                return;
            }

            // A failed rename is reported as ERROR, and the catch block removes the part file.
            if (!part.renameTo(file)) {

                throw new IOException("Unable to write " + path);
            }

            this.broadcast("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADED", url, path, autoPlay, null);
        }
        catch (IOException | RuntimeException e) {

            part.delete();
            // String.valueOf turns a null exception message into the text "null".
            this.broadcast("com.CyleRia.OumKalthoum.FileDownloader.broadcast.ERROR", url, path, autoPlay, String.valueOf(e.getMessage()));
        }
        finally {

            if (connection != null) {

                connection.disconnect();
            }
        }
    }

    private void broadcast(String action, String url, String path, boolean autoPlay, String message) {

        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", path);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", autoPlay);

        if (message != null) {

            intent.putExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE", message);
        }

        this.sendBroadcast(intent);
    }
}
