package com.alvavex.svenbenny.serviceplus;

/**
 * Callback, typically for AsyncTask
 */
public interface LoadCallback {

    /**
     * Last task finished successfully.
     */
    public void onLoaded();

    /**
     * Last task returned no data.
     */
    public void onEmpty();

}
