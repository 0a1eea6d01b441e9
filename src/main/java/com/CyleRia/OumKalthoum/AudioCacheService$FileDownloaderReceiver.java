package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService svc) {

        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // This branch has no return, so control continues to the checks below, none of which match
        // the DOWNLOADING action.
        if ("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADING".equals(action)) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");

            if (url != null && url.length() > 0 && this.service.cache.hasItem(url)) {

                String path = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.TO_PATH");
                this.service.cache.setStatus(url, CacheState.DOWNLOADING);
                this.service.broadcastDownloading(url, path);
            }
        }

        if ("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADED".equals(action)) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");

            if (url != null && url.length() > 0 && this.service.cache.hasItem(url)) {

                String path = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.TO_PATH");
                // The cached flag is set as well as the status because download() uses isCached
                // plus the file's existence to skip fetching the same URL again.
                this.service.cache.setCached(url, true);
                this.service.cache.setStatus(url, CacheState.DOWNLOADED);
                // The AUTOPLAY flag is read back from the broadcast and defaults to false when
                // absent.
                boolean autoPlay = intent.getBooleanExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
                this.service.broadcastDownloaded(url, path, autoPlay);
            }

            return;
        }

        if ("com.CyleRia.OumKalthoum.FileDownloader.broadcast.CANCELLED".equals(action)) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");

            if (url != null && url.length() > 0 && this.service.cache.hasItem(url)) {

                // A cancellation only updates the entry's status; no service broadcast is sent and
                // the stored local path stays in place.
                this.service.cache.setStatus(url, CacheState.CANCELLED);
            }

            return;
        }

        if ("com.CyleRia.OumKalthoum.FileDownloader.broadcast.ERROR".equals(action)) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");

            if (url != null && url.length() > 0 && this.service.cache.hasItem(url)) {

                this.service.cache.setStatus(url, CacheState.ERROR);
                String message = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE");

                if (message != null && message.length() > 0) {

                    this.service.broadcastFileError(message);
                }
                else {

                    this.service.broadcastError();
                }
            }
        }
    }
}
