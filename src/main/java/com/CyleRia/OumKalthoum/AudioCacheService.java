/*
 * Owns the app's audio download cache, a PendingLoader held in the cache field, and exposes that
 * map's queries and setters through null-guarded delegating methods. Work is handed by intent to
 * other services: FileDownloader fetches files, AudioCacheSaver and AudioCacheLoader persist the
 * map, and the three receivers registered in onCreate feed their result broadcasts back into the
 * package-private fields. savingFile and loadingFile name the save and load last started,
 * pendingSave names the file the live map was loaded from, and pendingLoad holds a load deferred
 * until a save ends. Outcomes are re-announced as AudioCache broadcasts in the default category.
 */
package com.CyleRia.OumKalthoum;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implementing PendingLoader by forwarding to the held map lets the service stand in wherever that
 * interface is expected.
 */
public class AudioCacheService extends Service implements PendingLoader {

    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;
    private final Handler handler;

    /**
     * Listener stored by setCallback; it is not passed on to the held map, whose listener comes
     * from onCreate or the loader receiver.
     */
    CacheListener callback;
    /**
     * Live map; the loader receiver replaces it on LOADED and onDestroy sets it to null, which is
     * why the delegates below check it.
     */
    PendingLoader cache;
    /**
     * Empty until a load completes; queueCacheLoad and onDestroy save the map back to this name.
     */
    String pendingSave;
    /**
     * File to load once the running save ends; empty when nothing is queued.
     */
    String pendingLoad;
    boolean saving;
    String savingFile;
    boolean loading;
    String loadingFile;

    /**
     * A map exists from construction, so the delegates work before onCreate runs; Handler() binds
     * to the Looper of the constructing thread.
     */
    public AudioCacheService() {

        this.pendingSave = "";
        this.pendingLoad = "";
        this.cache = new AudioCacheMap();
        this.handler = new Handler();
    }

    @Override
    final public boolean isCached(String url) {

        // Read delegates return neutral values (false, NONE, an empty string, CacheItem.empty())
        // once the cache is null after onDestroy.
        return this.cache != null ? this.cache.isCached(url) : false;
    }

    @Override
    final public boolean hasItem(String url) {

        return this.cache != null ? this.cache.hasItem(url) : false;
    }

    @Override
    final public CacheState getStatus(String url) {

        return this.cache != null ? this.cache.getStatus(url) : CacheState.NONE;
    }

    @Override
    final public String getPath(String url) {

        return this.cache != null ? this.cache.getPath(url) : "";
    }

    @Override
    final public String getFilePath(String url) {

        return this.cache != null ? this.cache.getFilePath(url) : "";
    }

    @Override
    final public CacheItem getItem(String url) {

        return this.cache != null ? this.cache.getItem(url) : CacheItem.empty();
    }

    @Override
    final public String getCacheDirPath() {

        return this.cache != null ? this.cache.getCacheDirPath() : "";
    }

    @Override
    final public String createPath(String url) {

        return this.cache != null ? this.cache.createPath(url) : "";
    }

    @Override
    final public void setCallback(CacheListener callback) {

        this.callback=callback;
    }

    @Override
    final public void setPosition(String url, int position) {

        // Write delegates do nothing once the cache is null.
        if (this.cache != null) {

            this.cache.setPosition(url, position);
        }
    }

    @Override
    final public void setEntry(String url, int position, CacheState status) {

        if (this.cache != null) {

            this.cache.setEntry(url, position, status);
        }
    }

    @Override
    final public void setStatus(String url, CacheState status) {

        if (this.cache != null) {

            this.cache.setStatus(url, status);
        }
    }

    @Override
    final public void setLocalPath(String url, String localPath) {

        if (this.cache != null) {

            this.cache.setLocalPath(url, localPath);
        }
    }

    @Override
    final public void setCached(String url, boolean isCached) {

        if (this.cache != null) {

            this.cache.setCached(url, isCached);
        }
    }

    /**
     * Returns true when the file is already on disk or a download was handed to FileDownloader,
     * and false for a null cache, an empty URL or no network. Example: download(u, false, true)
     * with u cached and its file present marks u READY and broadcasts ALREADY_IN_CACHE with
     * autoPlay true, without using the network.
     */
    public final boolean download(final String url, final boolean overwrite, final boolean autoPlay) {

        if (this.cache == null || url == null || url.length() <= 0) {

            return false;
        }

        // The cached flag alone is not enough: if the file has gone, control falls through and the
        // file is fetched again.
        if (!overwrite && this.cache.isCached(url)) {

            String path = this.cache.getPath(url);

            if (new File(path).exists()) {

                this.cache.setStatus(url, CacheState.READY);
                Intent intent = new Intent();
                intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.ALREADY_IN_CACHE");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", path);
                intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", autoPlay);
                this.sendBroadcast(intent);
                return true;
            }
        }

        // The network check comes after the cache shortcut, so files already on disk are served
        // offline.
        if (!NetworkState.isAvailable()) {

            return false;
        }

        // Entries stay QUEUED until the downloader broadcasts DOWNLOADING; cancelDownload ignores
        // them meanwhile.
        this.cache.setStatus(url, CacheState.QUEUED);
        String dir = this.cache.getCacheDirPath();
        // mkdirs also creates missing parent directories and returns false when the directory
        // already exists.
        new File(dir).mkdirs();
        String path = this.cache.createPath(url);
        // The new path is stored on the entry, so TO_PATH below is read back through getPath.
        this.cache.setLocalPath(url, path);
        Intent intent = new Intent(this, FileDownloader.class);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", this.cache.getPath(url));
        intent.putExtra("com.CyleRia.OumKalthoum.extra.ACCEPT_HEADER", "audio/*");
        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", autoPlay);
        // The downloader always receives false here; the caller's overwrite only decides whether
        // the cached shortcut above is taken.
        intent.putExtra("com.CyleRia.OumKalthoum.extra.OVERWRITE", false);
        ArrayList<String> mimeTypes = new ArrayList<>();
        mimeTypes.add("text/html");
        intent.putStringArrayListExtra("com.CyleRia.OumKalthoum.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);
        this.startService(intent);
        return true;
    }

    /**
     * Returns false for a null cache, an empty URL, no network or an uncached entry, and true
     * otherwise even when nothing is removed. An empty stored path leaves the entry as it is; a
     * missing file only clears the cached flag and sets READY; an existing file is deleted in the
     * background by FileDeleteTask, which reports to a DeleteCompleteListener holding the URL and
     * path.
     */
    public final boolean deleteItem(final String url) {

        if (this.cache == null || url == null || url.length() <= 0) {

            return false;
        }

        if (!NetworkState.isAvailable()) {

            return false;
        }

        if (!this.cache.isCached(url)) {

            return false;
        }

        String path = this.cache.getPath(url);

        if (path == null || path.length() <= 0) {

            return true;
        }

        if (!new File(path).exists()) {

            this.cache.setCached(url, false);
            this.cache.setStatus(url, CacheState.READY);
            return true;
        }

        DeleteCompleteListener listener = new DeleteCompleteListener(this, url, path);
        FileDeleteTask deleteTask = new FileDeleteTask(listener);
        deleteTask.execute(path);
        return true;
    }

    public final void cancelDownload(String url) {

        if (this.cache == null || url == null || url.length() <= 0) {

            return;
        }

        // A QUEUED entry is left alone and states other than DOWNLOADING send nothing; the entry's
        // status changes only when the downloader's CANCELLED broadcast reaches the receiver.
        CacheState status = this.cache.getStatus(url);

        if (status == CacheState.QUEUED) {

            return;
        }

        if (status == CacheState.DOWNLOADING) {

            // The cancel goes to FileDownloader as a start command with the CANCEL action, keyed
            // by the same URL the download was started with.
            Intent cancelIntent = new Intent("com.CyleRia.OumKalthoum.FileDownloader.action.CANCEL", null, this.getApplicationContext(), FileDownloader.class);
            cancelIntent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
            this.startService(cancelIntent);
        }
    }

    /**
     * Three cases: with no file loaded yet (empty pendingSave) the file loads at once; asking for
     * the file already loaded only clears pendingLoad; asking for a different file saves the
     * current map to pendingSave first and leaves the load to the saver receiver.
     */
    public final void queueCacheLoad(String filename) {

        if (filename == null || filename.length() <= 0) {

            return;
        }

        if (!(this.pendingSave == null || this.pendingSave.length() == 0)) {

            if (!filename.equals(this.pendingSave)) {

                // Save the current cache first; the new file is loaded once saving ends.
                this.pendingLoad = filename;
                // If a save of this file is already running, saveCache returns early and that
                // save's completion starts the queued load.
                this.saveCache(this.pendingSave);

            } else {

                this.pendingLoad = "";
            }
        }
        else {

            this.loadCache(filename);
        }
    }

    /**
     * The AudioCache broadcasts are implicit intents in the default category, carrying the
     * filename or URL as extras.
     */
    final void broadcastSaved(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastLoaded(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloading(String url, String localPath) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", localPath);
        this.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String url, String localPath, boolean autoPlay) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", localPath);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", autoPlay);
        this.sendBroadcast(intent);
    }

    final void broadcastDeleted(String url, String localPath) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FROM_URI", url);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.TO_PATH", localPath);
        this.sendBroadcast(intent);
    }

    /**
     * Status travels as the enum constant's name, and the URL uses the FILE extra rather than
     * FROM_URI.
     */
    final void broadcastStatusChange(String url, CacheState status) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.STATUS", status.name());
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILE", url);
        this.sendBroadcast(intent);
    }

    /**
     * The three error helpers share one ERROR action and differ only in which extras are filled;
     * this one sends an empty FILE.
     */
    final void broadcastError() {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILE", "");
        this.sendBroadcast(intent);
    }

    final void broadcastFileError(String file) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(String file, String message) {

        Intent intent = new Intent();
        intent.setAction("com.CyleRia.OumKalthoum.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILE", file);
        this.sendBroadcast(intent);
    }

    /**
     * Hands the whole map to AudioCacheSaver as a parcel; returns early for an empty name, a null
     * cache or a name already being saved. The cast holds because the field is only ever assigned
     * a new AudioCacheMap or one delivered by the loader receiver.
     */
    private void saveCache(String filename) {

        if (filename == null || filename.length() <= 0 || this.cache == null || filename.equals(this.savingFile)) {

            return;
        }

        Intent intent = new Intent(this, AudioCacheSaver.class);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.AUDIO_CACHE", (AudioCacheMap)this.cache);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        // The flags are set before startService so that a repeated request for the same file is
        // dropped until the saver receiver clears them.
        this.saving = true;
        this.savingFile = filename;
        this.startService(intent);
    }

    /**
     * Starts AudioCacheLoader and records the file as loadingFile; the loaded map arrives later
     * through the loader receiver. Returns early for an empty name, a null cache or a file already
     * loading.
     */
    final void loadCache(String filename) {

        if (filename == null || filename.length() <= 0 || this.cache == null || filename.equals(this.loadingFile)) {

            return;
        }

        Intent intent = new Intent(this, AudioCacheLoader.class);
        intent.putExtra("com.CyleRia.OumKalthoum.extra.FILENAME", filename);
        this.loading = true;
        this.loadingFile = filename;
        this.startService(intent);

        // Clearing a matching pendingLoad keeps the saver receiver from starting the same load
        // again when a save ends.
        if (filename.equals(this.pendingLoad)) {

            this.pendingLoad = "";
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Returning true asks the system to call onRebind when clients bind again after all of
        // them have unbound.
        return true;
    }

    @Override
    public void onCreate() {

        // A null map or the shared EMPTY instance is replaced, so the listener below is not
        // attached to EMPTY.
        if (this.cache == null || this.cache == AudioCacheMap.EMPTY) {

            this.cache = new AudioCacheMap();
        }

        // The loader receiver installs its own listener on each map it brings in.
        ServiceCacheListener serviceCallback = new ServiceCacheListener(this);
        this.cache.setCallback(serviceCallback);

        // Each receiver is created and registered only when absent, so a repeated onCreate does
        // not register it twice.
        if (this.downloaderReceiver == null) {

            IntentFilter downloaderIntentFilter = new IntentFilter("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADED");
            downloaderIntentFilter.addAction("com.CyleRia.OumKalthoum.FileDownloader.broadcast.DOWNLOADING");
            downloaderIntentFilter.addAction("com.CyleRia.OumKalthoum.FileDownloader.broadcast.CANCELLED");
            downloaderIntentFilter.addAction("com.CyleRia.OumKalthoum.FileDownloader.broadcast.ERROR");
            downloaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);

            if (this.downloaderReceiver != null) {

                this.registerAppReceiver(this.downloaderReceiver, downloaderIntentFilter);
            }
        }

        if (this.saverReceiver == null) {

            IntentFilter saverIntentFilter = new IntentFilter("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.SAVED");
            saverIntentFilter.addAction("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.CANCELLED");
            saverIntentFilter.addAction("com.CyleRia.OumKalthoum.AudioCacheSaver.broadcast.ERROR");
            saverIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);

            if (this.saverReceiver != null) {

                this.registerAppReceiver(this.saverReceiver, saverIntentFilter);

                // The save state starts clear once the receiver that clears it is registered, so a
                // stale savingFile cannot block saveCache.
                this.saving = false;
                this.savingFile = "";
            }
        }

        if (this.loaderReceiver == null) {

            IntentFilter loaderIntentFilter = new IntentFilter("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.LOADED");
            loaderIntentFilter.addAction("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.CANCELLED");
            loaderIntentFilter.addAction("com.CyleRia.OumKalthoum.AudioCacheLoader.broadcast.ERROR");
            loaderIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);

            if (this.loaderReceiver != null) {

                this.registerAppReceiver(this.loaderReceiver, loaderIntentFilter);

                this.loading = false;
                this.loadingFile = "";
            }
        }
    }

    /**
     * The flags overload exists from API 33 (TIRAMISU); RECEIVER_NOT_EXPORTED keeps other apps'
     * broadcasts from reaching these receivers, while earlier versions use the overload without
     * flags.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {

            this.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {

        // Receivers are removed first, so results of saves, loads or downloads still running are
        // no longer applied to this instance.
        if (this.downloaderReceiver != null) {

            this.unregisterReceiver(this.downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {

            this.unregisterReceiver(this.saverReceiver);
            this.saverReceiver = null;

            this.saving = false;
            this.savingFile = "";
        }

        if (this.loaderReceiver != null) {

            this.unregisterReceiver(this.loaderReceiver);
            this.loaderReceiver = null;

            this.loading = false;
            this.loadingFile = "";
        }

        // This final save must run before the cache is nulled below, because saveCache returns
        // early on a null cache; it also does nothing when no file was ever loaded.
        this.saveCache(this.pendingSave);

        if (this.cache != null) {

            this.cache.setCallback(null);
        }

        // From here on the delegates return neutral values, and download, deleteItem and
        // cancelDownload return early.
        this.cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Every branch returns START_NOT_STICKY, so the system does not restart the service with a
        // null intent after killing it; START and SET_ITEM do no further work.
        String action = intent.getAction();

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.START")) {

            return START_NOT_STICKY;
        }

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.SAVE_CACHE")) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            // SAVE_CACHE and LOAD_CACHE fall back to the same default name, so an unnamed save can
            // be read back by an unnamed load.
            if (filename == null || filename.length() == 0) {

                filename = "com.CyleRia.OumKalthoum_cache.dat";
            }

            this.saveCache(filename);
            return START_NOT_STICKY;
        }

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.LOAD_CACHE")) {

            String filename = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FILENAME");

            if (filename == null || filename.length() == 0) {

                filename = "com.CyleRia.OumKalthoum_cache.dat";
            }

            // This calls loadCache directly, skipping queueCacheLoad's save-first step, so a later
            // LOADED replaces the current map without saving it.
            this.loadCache(filename);
            return START_NOT_STICKY;
        }

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.SET_ITEM")) {

            return START_NOT_STICKY;
        }

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.DOWNLOAD")) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.CyleRia.OumKalthoum.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.CyleRia.OumKalthoum.extra.AUTOPLAY", false);
            // The boolean result is dropped; a refused download, for example with no network,
            // sends no broadcast.
            this.download(url, overwrite, autoPlay);
            return START_NOT_STICKY;
        }

        if (action.equals("com.CyleRia.OumKalthoum.AudioCache.action.DELETE")) {

            String url = intent.getStringExtra("com.CyleRia.OumKalthoum.extra.FROM_URI");
            this.deleteItem(url);
            return START_NOT_STICKY;
        }

        return START_NOT_STICKY;
    }
}
