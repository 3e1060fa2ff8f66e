/*
 * Drives the news provider through the app's ContentResolver under Robolectric and checks each URI
 * shape it serves: the list, one row by id, a limit/N path and the min and max index URIs. Rows go
 * in through add and come back through column or titles, which read one column in cursor order, so
 * most assertions also pin the provider's default sort. The tests expect every test to start on an
 * empty database, which is why the first insert comes back with id 1. Other tests pin which calls
 * notify observers and which URIs throw IllegalArgumentException.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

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
    /**
     * Robolectric's application; its resolver reaches the provider as the app registers it, so no
     * provider is built by hand.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Always stores the row as unread; a null title or link is put as an explicit null, which the
     * insert test uses to check rejection.
     */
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
        // A null projection asks for every column; getColumnIndexOrThrow fails if the caller's
        // projection leaves the wanted column out.
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    /**
     * A null sort order leaves the provider's default order in place.
     */
    private List<String> titles() {
        return column(RssItemTable.CONTENT_URI, RssItemTable.TITLE, null, null);
    }

    @Test
    public void startCreatesDatabaseFromManifest() {
        // The query runs first so the provider has opened the database before the file and version
        // checks.
        assertEquals(List.of(), titles());
        assertTrue(context.getDatabasePath(ZenNewsDb.DB_FILE).exists());
        assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
    }

    @Test
    public void upgradeDropsOlderDatabase() {
        // Builds a database file under the provider's name before the provider opens it, holding
        // one row in the current schema.
        SQLiteDatabase old = context.openOrCreateDatabase(ZenNewsDb.DB_FILE, 0, null);
        old.execSQL(RssItemTable.CREATE_SQL);
        old.execSQL("INSERT INTO RSS_ITEM (TITLE, LINK) VALUES (?, ?)", new Object[] {"Old", "http://a/old"});
        // One version below the current one makes the provider's open path take the upgrade
        // branch.
        old.setVersion(ZenNewsDb.DB_VERSION - 1);
        old.close();

        // An empty list shows the old row was dropped rather than carried over.
        assertEquals(List.of(), titles());
        assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
    }

    @Test
    public void getTypeByUri() {
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
        // A limit path still reports the multi-row type.
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
                resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/3")));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE,
                resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 3)));
        // Min and max each yield one row, so they report the single-row type.
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
        // A non-numeric segment is rejected instead of being read as an id.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "other")));
    }

    @Test
    public void insertReturnsRowUriOnceALinkAndNullWithoutLinkOrTitle() {
        Uri first = add("A", "http://a/1", "2024-01-01");
        assertEquals(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1), first);
        assertEquals(first, add("A again", "http://a/1", "2024-01-02"));
        // A missing link or a missing title gives null and stores nothing.
        assertNull(add("No link", null, "2024-01-03"));
        assertNull(add(null, "http://a/2", "2024-01-04"));
        assertEquals(List.of("A"), titles());
    }

    @Test
    public void listNewestFirstThenByTitleHonouringTheCaller() {
        add("B", "http://a/b", "2024-01-01");
        add("C", "http://a/c", "2024-01-02");
        add("A", "http://a/a", "2024-01-01");
        // C has the newest date so it comes first; A and B share a date and fall back to title
        // order, giving C, A, B.
        assertEquals(List.of("C", "A", "B"), titles());

        try (Cursor c = resolver.query(RssItemTable.CONTENT_URI, new String[] {RssItemTable.LINK},
                RssItemTable.PUB_DATE + " = ?", new String[] {"2024-01-01"}, RssItemTable.LINK + " DESC")) {
            assertEquals(1, c.getColumnCount());
            c.moveToFirst();
            assertEquals("http://a/b", c.getString(0));
            assertEquals(2, c.getCount());
        }
    }

    @Test
    public void singleRowById() {
        add("A", "http://a/a", "2024-01-01");
        Uri b = add("B", "http://a/b", "2024-01-02");
        // The id URI returns that row alone although other rows exist.
        assertEquals(List.of("B"), column(b, RssItemTable.TITLE, null, null));
    }

    @Test
    public void limitGivesTopNInDefaultOrder() {
        add("A", "http://a/a", "2024-01-01");
        add("B", "http://a/b", "2024-01-03");
        add("C", "http://a/c", "2024-01-02");
        // Default newest-first order is B, C, A; limit/2 keeps the first two.
        assertEquals(List.of("B", "C"), column(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2"),
                RssItemTable.TITLE, null, null));
    }

    @Test
    public void minAndMaxGiveSmallestAndLargestId() {
        Uri a = add("A", "http://a/a", "2024-01-02");
        add("B", "http://a/b", "2024-01-03");
        Uri c = add("C", "http://a/c", "2024-01-01");
        // Min and max go by _ID, not date: A was inserted first but is not oldest, C last but is
        // oldest; the id in the row URI's last segment matches _ID read as a string.
        assertEquals(List.of(a.getLastPathSegment()),
                column(RssItemTable.CONTENT_MIN_INDEX_URI, RssItemTable._ID, null, null));
        assertEquals(List.of(c.getLastPathSegment()),
                column(RssItemTable.CONTENT_MAX_INDEX_URI, RssItemTable._ID, null, null));
    }

    @Test
    public void updateMarksReadOnSelectionOrOneRowOnly() {
        Uri a = add("A", "http://a/a", "2024-01-01");
        add("B", "http://a/b", "2024-01-02");
        add("C", "http://a/c", "2024-01-03");
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, 1);

        // The selection alone would match every row, yet only A changes, so the id in the URI
        // still limits the update.
        assertEquals(1, resolver.update(a, read, RssItemTable.IS_READ + "=0 OR 1", null));
        assertEquals(List.of("A"), column(RssItemTable.CONTENT_URI, RssItemTable.TITLE,
                RssItemTable.IS_READ + "=1", null));
        // On the list URI the selection with a bound argument updates the two rows still unread.
        assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.IS_READ + "=?",
                new String[] {"0"}));
        assertEquals(3, column(RssItemTable.CONTENT_URI, RssItemTable.TITLE,
                RssItemTable.IS_READ + "=1", null).size());
    }

    @Test
    public void deleteOnSelectionOrOneRowOnly() {
        Uri a = add("A", "http://a/a", "2024-01-01");
        add("B", "http://a/b", "2024-01-02");
        add("C", "http://a/c", "2024-01-03");

        // As with update, the id keeps a selection that matches everything to the one row.
        assertEquals(1, resolver.delete(a, RssItemTable.IS_READ + "=0 OR 1", null));
        assertEquals(List.of("C", "B"), titles());
        assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + "=?",
                new String[] {"B"}));
        assertEquals(List.of("C"), titles());
    }

    @Test
    public void updateAndDeleteNotifyListObserversInsertDoesNot() {
        List<Uri> changed = new ArrayList<>();
        // With no Handler, onChange runs on the notifying thread, so the list can be checked
        // straight after each call.
        ContentObserver observer = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                changed.add(uri);
            }
        };
        // Descendants are not followed, so only notifications on these exact URIs are recorded.
        resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, observer);
        resolver.registerContentObserver(RssItemTable.CONTENT_LIMIT_URI, false, observer);

        Uri a = add("A", "http://a/a", "2024-01-01");
        // Insert notifies neither URI.
        assertEquals(List.of(), changed);
        try (Cursor c = resolver.query(a, null, null, null, null)) {
            // A row query uses the row URI as its cursor's notification URI.
            assertEquals(a, c.getNotificationUri());
        }
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, 1);
        resolver.update(a, read, null, null);
        resolver.delete(a, null, null);
        // Update, then delete, each notify the list URI and then the limit URI, in that order.
        assertEquals(List.of(RssItemTable.CONTENT_URI, RssItemTable.CONTENT_LIMIT_URI,
                RssItemTable.CONTENT_URI, RssItemTable.CONTENT_LIMIT_URI), changed);
    }

    @Test
    public void unknownUrisThrow() {
        Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "other");
        Uri single = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1);
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Insert accepts only the list URI, so a row URI is refused.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(single, new ContentValues()));
        assertThrows(IllegalArgumentException.class,
                () -> resolver.update(RssItemTable.CONTENT_MAX_INDEX_URI, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
