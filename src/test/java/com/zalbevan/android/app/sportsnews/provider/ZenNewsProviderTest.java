package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Each job of the provider, reached through ContentResolver as the app's callers reach it. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private Uri add(String title, String link, String pubDate) {
        ContentValues cv = new ContentValues();
        cv.put(RssItemTable.TITLE, title);
        cv.put(RssItemTable.LINK, link);
        cv.put(RssItemTable.PUB_DATE, pubDate);
        cv.put(RssItemTable.IS_READ, 0);
        return resolver.insert(RssItemTable.CONTENT_URI, cv);
    }

    /** The given column of each row the URI gives, in order. */
    private List<String> column(Uri uri, String column, String selection, String sortOrder) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private List<String> titles() {
        return column(RssItemTable.CONTENT_URI, RssItemTable.TITLE, null, null);
    }

    @Test
    public void startCreatesDatabaseFromManifest() {
        assertEquals(List.of(), titles());
        assertTrue(context.getDatabasePath(ZenNewsDb.DB_FILE).exists());
        assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
    }
}
