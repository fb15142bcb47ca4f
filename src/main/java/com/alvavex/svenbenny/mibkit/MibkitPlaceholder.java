/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.alvavex.svenbenny.mibkit;

public final class MibkitPlaceholder
{
}
