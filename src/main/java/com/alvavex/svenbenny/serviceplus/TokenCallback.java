package com.alvavex.svenbenny.serviceplus;

/**
 * Callback, typically for AsyncTask
 */
public interface TokenCallback {

    /**
     * Last task finished successfully.
     */
    public void onSuccess();

    /**
     * Last task produced an error.
     *
     * @param error error message from server
     */
    public void onTokenError(String error);

}
