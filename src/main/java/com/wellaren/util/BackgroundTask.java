package com.wellaren.util;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread and the other steps on it. Tasks run one at a time in
 * the order they were started (AsyncTask's serial executor).
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(Void... params) {
        status = Status.RUNNING;
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
                BackgroundTask.this.onPreExecute();
            }

            @Override
            protected Object doInBackground(Void... params) {
                return BackgroundTask.this.doInBackground();
            }

            @Override
            protected void onPostExecute(Object result) {
                BackgroundTask.this.onPostExecute(result);
                status = BackgroundTask.Status.FINISHED;
            }

            @Override
            protected void onCancelled() {
                BackgroundTask.this.onCancelled();
                status = BackgroundTask.Status.FINISHED;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }
}
