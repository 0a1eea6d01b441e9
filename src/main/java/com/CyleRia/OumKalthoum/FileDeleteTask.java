/*
 * Runs once per delete, with the path as its only argument, and hands the result to the listener
 * on the UI thread.
 */
package com.CyleRia.OumKalthoum;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread and tells its listener whether the file is gone.
 */
final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    final DeleteCompleteListener listener;

    FileDeleteTask(DeleteCompleteListener listener) {

        this.listener = listener;
    }

    @Override
    protected final Boolean doInBackground(String... paths) {

        File file = new File(paths[0]);
        // A file that was already missing counts as deleted, so a repeated delete still succeeds.
        return Boolean.valueOf(file.delete() || !file.exists());
    }

    @Override
    protected final void onPostExecute(Boolean deleted) {

        this.listener.onDeleteComplete(deleted.booleanValue());
    }
}
