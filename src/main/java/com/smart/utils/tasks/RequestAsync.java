/*
 * Runs a request on the AsyncTask thread pool and reports it to an AsyncCallback on the main
 * thread. Subclasses implement requestBackground; any exception it throws is caught in
 * doInBackground and recorded, which turns the outcome into onFailed instead of onSuccess.
 * executeTask also shows a full-screen RequestDialog that is dismissed on completion or
 * cancellation, while executeInBackgroud runs without it.
 */
package com.smart.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.ui.dialogs.RequestDialog;

public abstract class RequestAsync<TInput, TResult> extends AsyncTask<TInput, Void, TResult> {

    private RequestDialog mProgressDialog = null;
    private Context mContext = null;
    private AsyncCallback<TResult> mCallback = null;
    private Exception mException = null;

    public RequestAsync(Context context, AsyncCallback<TResult> callback) {
        mContext = context;
        mCallback = callback;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Runs on a worker thread; whatever it throws is caught in doInBackground instead of reaching
     * the thread.
     */
    protected abstract TResult requestBackground(TInput... params) throws Exception;

    public Exception getException() {
        return mException;
    }

    /**
     * Returns null so the catch block can use it as the result; the exception kept here is what
     * onPostExecute checks.
     */
    protected TResult handlingException(Exception exception) {
        mException = exception;
        if (exception != null)
            exception.printStackTrace();
        return null;
    }

    public void executeTask(TInput... params) {
        showDialog();
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public void executeInBackgroud(TInput... params) {
        super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    protected TResult doInBackground(TInput... params) {
        TResult result = null;
        try {
            result = requestBackground(params);
        } catch (Exception e) {
            result = handlingException(e);
        }
        return result;
    }

    @Override
    protected void onCancelled() {
        // Cancellation only closes the dialog, because AsyncTask skips onPostExecute, so the
        // callback hears nothing.
        dissmisDialog();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TResult result) {
        dissmisDialog();
        if (mCallback != null) {
            // The outcome is chosen by the recorded exception, not the result: a request that
            // returns null without throwing still reaches onSuccess with null.
            if (getException() == null)
                mCallback.onSuccess(result);
            else
                mCallback.onFailed(getException());
        }
        super.onPostExecute(result);
    }

    private void showDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        mProgressDialog = new RequestDialog(mContext);
        mProgressDialog.showFullscreen();
    }

    private void dissmisDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
