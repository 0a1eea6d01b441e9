package com.CyleRia.OumKalthoum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService svc) {

        super();
        this.service = svc;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if ("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.SAVED".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || !filename.equals(this.service.savingFile)) {

                return;
            }

            this.service.broadcastSaved(filename);
            this.service.saving = false;
            this.service.savingFile = "";

            // Example: queueCacheLoad("b.dat") while pendingSave is "a.dat" stores "b.dat" here
            // and saves "a.dat"; the SAVED broadcast for "a.dat" then starts loadCache("b.dat").
            if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {

                this.service.loadCache(this.service.pendingLoad);
                // loadCache clears a matching pendingLoad itself, but it returns early when that
                // file is already loading, so the value is also cleared here.
                this.service.pendingLoad = "";
            }

            return;
        }

        if ("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || !filename.equals(this.service.savingFile)) {

                return;
            }

            this.service.broadcastCancelled(filename);
            this.service.saving = false;
            this.service.savingFile = "";

            if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {

                this.service.loadCache(this.service.pendingLoad);
                this.service.pendingLoad = "";
            }

            return;
        }

        if ("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.ERROR".equals(action)) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || !filename.equals(this.service.savingFile)) {

                return;
            }

            this.service.broadcastError();
            this.service.saving = false;
            this.service.savingFile = "";

            if (this.service.pendingLoad != null && this.service.pendingLoad.length() > 0) {

                this.service.loadCache(this.service.pendingLoad);
                this.service.pendingLoad = "";
            }
        }
    }
}
