/*
 * Single callback that reports whether an operation succeeded or failed.
 */
package com.alvavex.svenbenny.billing;

public interface BooleanCallback {
    void onResult(boolean success);
}
