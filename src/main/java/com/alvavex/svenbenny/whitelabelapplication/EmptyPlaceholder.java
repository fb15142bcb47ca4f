package com.alvavex.svenbenny.whitelabelapplication;

/**
 * Empty placeholder type without any data.
 */
public final class EmptyPlaceholder {
}
