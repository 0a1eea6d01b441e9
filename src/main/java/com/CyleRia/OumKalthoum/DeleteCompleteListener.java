/*
 * Runs on the UI thread, called from FileDeleteTask.onPostExecute with the deletion result. It
 * updates the service's cache map and sends one of the service's broadcasts.
 */
package com.CyleRia.OumKalthoum;

/**
 * Finishes AudioCacheService.deleteItem once FileDeleteTask is done: the entry is no longer cached
 * and the DELETED broadcast goes out, or an ERROR broadcast when the file stayed.
 */
final class DeleteCompleteListener {

    final AudioCacheService service;
    final String url;
    final String path;

    DeleteCompleteListener(AudioCacheService service, String url, String path) {

        this.service = service;
        this.url = url;
        this.path = path;
    }

    final void onDeleteComplete(boolean deleted) {

        // On failure the entry is left as it was, still marked cached.
        if (!deleted) {

            this.service.broadcastFileError(this.url);
            return;
        }

        // The service may have been destroyed while the file was deleted.
        if (this.service.cache != null) {

            this.service.cache.setCached(this.url, false);
            // After a delete the state is READY, and the entry stays in the map without a local
            // file.
            this.service.cache.setStatus(this.url, CacheState.READY);
        }

        this.service.broadcastDeleted(this.url, this.path);
    }
}
