/*
 * Mimics part of the AsyncTask interface but runs synchronously: execute calls doInBackground,
 * then hands its result, even null, straight to onPostExecute on the calling thread.
 */
package com.tellalio.android.argus.settings.usersyncservice;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

public abstract class SerialTask<Params, Progress, Result> {

    public void execute(Params... params)
    {
        Result res = doInBackground(params);
        onPostExecute(res);
    }
    // Runs the task synchronously on the calling thread; the executor is ignored.
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params ... params)
    {
        execute(params);
        // Callers get null rather than an AsyncTask handle, so there is nothing to cancel or
        // query.
        return null;
    }
    protected abstract Result doInBackground(Params[] params);

    protected void onPostExecute(Result result) {

    };
}
