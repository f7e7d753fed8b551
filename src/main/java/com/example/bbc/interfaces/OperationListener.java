package com.example.bbc.interfaces;

/**
 * Work run by ThreadHelper.runInBackground: executedOperation runs off the UI thread, then
 * onFinish runs on the UI thread with the exception it threw, or null.
 */
public interface OperationListener {
    /**
     * Any exception thrown here is handed to onFinish and is not rethrown.
     */
    void executedOperation() throws Exception;
    void onFinish(Exception exception);
}
