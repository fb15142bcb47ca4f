/*
 * Declares no members and serves only as a type marker.
 */
package com.alvavex.svenbenny.mibkit.views;

interface ViewMarker
{
}
