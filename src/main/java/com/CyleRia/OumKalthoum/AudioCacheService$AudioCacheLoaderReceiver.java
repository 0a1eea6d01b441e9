/*
 * Applies the loader service's result broadcasts to the owning AudioCacheService, but only for the
 * file held in service.loadingFile. Broadcasts for any other file, or with no filename, are
 * dropped, so only the load that loadCache started last can finish it. Each handled outcome
 * re-broadcasts a service-level event and then clears loading and loadingFile, which lets
 * loadCache accept that filename again.
 */
package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

    /**
     * Owning service; this receiver reads and writes its package-private load state directly.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService svc) {

        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.LOADED".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            // Example: with loadingFile "b.dat", a LOADED broadcast for "a.dat" changes nothing.
            if (filename == null || !filename.equals(this.service.loadingFile)) {

                return;
            }

            // Records the loaded file as the save target for queueCacheLoad and onDestroy, then
            // swaps in the unparcelled map as the live cache.
            this.service.pendingSave = filename;

            this.service.cache = (AudioCacheMap)intent.getParcelableExtra("com.CyleRia.OumKalthoum.extra.AUDIO_CACHE");

            // Drops a queued load of the file that just arrived, so a finishing save does not
            // start it again.
            if (filename.equals(this.service.pendingLoad)) {

                this.service.pendingLoad = "";
            }

            // The new map gets a listener built from this receiver, in place of the one onCreate
            // set on the previous map.
            LoaderCacheListener loaderCallback = new LoaderCacheListener(this);
            this.service.cache.setCallback(loaderCallback);

            this.service.broadcastLoaded(filename);
            this.service.loading = false;
            this.service.loadingFile = "";

            return;
        }

        if ("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || !filename.equals(this.service.loadingFile)) {

                return;
            }

            this.service.broadcastCancelled(filename);
            this.service.loading = false;
            this.service.loadingFile = "";

            return;
        }

        if ("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.ERROR".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || !filename.equals(this.service.loadingFile)) {

                return;
            }

            this.service.broadcastError();
            this.service.loading = false;
            this.service.loadingFile = "";
        }
    }
}
