/*
 * Wraps the application's ContentResolver to read and update rows under the journals content URI.
 * Queries return raw Cursors with all columns, and the caller's selection text is passed through
 * unchanged. Sync queries also add a bitwise test on the syncs column. updateJournalDriveId writes
 * one row, addressed by its id.
 */
package com.galdazo.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

public class ProviderHelper {
    private ContentResolver mContentResolver;

    ProviderHelper(Context context) {
        // Taking the resolver from the application context means the passed-in context itself is
        // not kept.
        mContentResolver = context.getApplicationContext().getContentResolver();
    }

    public Cursor getJournals(String query) {
        return mContentResolver.query(
                Contract.Journals.CONTENT_URI,
                null,
                query, null, null);
    }

    public Cursor getDriveNeedSyncJournals() {
        // Journals marked for Drive sync which do not have a value for drive_id
        return getSyncedJournals("drive_id IS NULL OR drive_id = ''", Contract.Journals.Syncs.GDRIVE);
    }

    public Cursor getSyncedJournals(String query, int syncType) {
        // For syncType 2 and query "a = 1" this yields ((syncs & 2) != 0) AND (a = 1). The query
        // is wrapped in its own parentheses so that an OR inside it stays under the syncs test.
        String selection = String.format(Locale.US, "((%s & %d) != 0) AND (%s) ",
                "syncs", syncType, query);
        return mContentResolver.query(
                Contract.Journals.CONTENT_URI,
                null,
                selection, null, null);
    }

    public static ProviderHelper get(Context context) {
        // Each call builds a new helper; no instance is cached.
        return new ProviderHelper(context);
    }

    /**
     * @return number of rows updated
     */
    public int updateJournalDriveId(long journalId, String driveId, long millis) {
        ContentValues values = new ContentValues();
        values.put("drive_id", driveId);
        values.put("updated_at", millis);
        return mContentResolver.update(ContentUris.withAppendedId(
                Contract.Journals.CONTENT_URI, journalId), values, null, null);
    }
}
