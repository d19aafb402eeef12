/*
 * Wraps an AsyncTask with a full-screen RequestDialog: executeTask shows the dialog before
 * starting, and it is dismissed when the task finishes or is cancelled. Exceptions are kept for
 * later reading through getException, and doInBackground here returns null.
 */
package com.smart.utils.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.smart.ui.dialogs.RequestDialog;

public class CDialogAsyncTask<TInput, TProgress, TResult> extends AsyncTask<TInput, TProgress, TResult> {
    private RequestDialog mProgressDialog = null;
    private Context mContext = null;
    private Exception mException = null;

    public CDialogAsyncTask(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Exception getException() {
        return mException;
    }

    /**
     * Stores and logs the exception, then returns null so a doInBackground override can return
     * this directly as its result.
     */
    protected TResult handlingException(Exception exception) {
        mException = exception;
        exception.printStackTrace();
        return null;
    }

    public void setException(Exception exception) {
        mException = exception;
        if (exception != null)
            exception.printStackTrace();
    }

    /**
     * Uses plain execute, so the default AsyncTask executor applies; like any AsyncTask, a second
     * call on the same instance throws.
     */
    public void executeTask(TInput... params) {
        showDialog();
        super.execute(params);
    }

    @Override
    protected TResult doInBackground(TInput... params) {
        return null;
    }

    @Override
    protected void onCancelled() {
        dissmisDialog();
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(TResult result) {
        dissmisDialog();
        super.onPostExecute(result);
    }

    /**
     * Dismisses a dialog still showing from an earlier call before replacing it, so only one is on
     * screen.
     */
    private void showDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        mProgressDialog = new RequestDialog(mContext);
        mProgressDialog.showFullscreen();
    }

    /**
     * The reference is dropped only when the dialog was showing; a dialog closed elsewhere stays
     * referenced until the next showDialog.
     */
    private void dissmisDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
