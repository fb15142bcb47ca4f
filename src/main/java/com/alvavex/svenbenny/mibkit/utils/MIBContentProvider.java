/*
 * A content Uri built by getContentUri carries the file's absolute path as its path, and openFile
 * opens exactly that path, so the Uri itself is the lookup and there is no table of files. Only
 * openFile and getType serve data; query returns null and every write method throws.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves an issue's local media files read-only to another app (an external video player), as
 * content://&lt;package&gt;.mibcontent/&lt;absolute file path&gt;.
 */
public class MIBContentProvider extends ContentProvider {

    public static final String AUTHORITY_SUFFIX = ".mibcontent";

    /**
     * Maps a local file Uri (file:///... or a plain path) to this provider's content Uri.
     */
    public static Uri getContentUri(Context context, Uri fileUri) {
        return new Uri.Builder().scheme("content")
                .authority(context.getPackageName() + AUTHORITY_SUFFIX)
                .path(fileUri.getPath())
                .build();
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up; true reports the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(uri.getPath());
        // The requested mode is ignored and the descriptor is always read-only; a missing file
        // throws FileNotFoundException.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // The type comes from the extension alone, lower-cased before the lookup; the file is not
        // read, and an unknown extension gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return extension == null ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
