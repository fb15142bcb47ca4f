/*
 * Creates the SQLite database "BookmarksDB" at schema version 1 with a single bookmarks table; any
 * version change rebuilds that table empty.
 */
package com.alvavex.svenbenny.applib.bookmarks;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class BookmarksDbHelper extends SQLiteOpenHelper
{
    public BookmarksDbHelper(Context context)
    {
		super(context, "BookmarksDB", null, 1);
	}

    @Override
	public final void onCreate(SQLiteDatabase db)
    {
      // create Bookmark DB
      StringBuilder bookmarkTableStringBuilder = new StringBuilder();
      
      bookmarkTableStringBuilder.append("create table ");
      bookmarkTableStringBuilder.append("bookmarks");
      bookmarkTableStringBuilder.append("(");
      
      // The _id column is the row id that Android's CursorAdapter classes require, and
      // FavoritesAdapter builds on one of them.
      bookmarkTableStringBuilder.append("_id integer primary key autoincrement,");
      bookmarkTableStringBuilder.append("type text not null,");
      bookmarkTableStringBuilder.append("issue_id text not null,");
      // Under SQLite's affinity rules the declared type "byte" gives NUMERIC affinity;
      // FavoritesAdapter reads the column with getInt and treats only 1 as available.
      bookmarkTableStringBuilder.append("issue_available byte,");
      bookmarkTableStringBuilder.append("vertical_id text,");
      bookmarkTableStringBuilder.append("bookmark_name text,");
      // vertical_num is the sort key of the bookmark list and the jump target posted when a row is
      // clicked.
      bookmarkTableStringBuilder.append("vertical_num integer");
            
      bookmarkTableStringBuilder.append(");");
      
      db.execSQL(bookmarkTableStringBuilder.toString());
    }

    @Override
	public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
    {
		// Every stored bookmark is lost on upgrade, because the table is dropped and recreated
		// empty rather than migrated.
		database.execSQL("drop table if exists bookmarks");
		onCreate(database);
	}
}
