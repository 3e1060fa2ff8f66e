/*
 * Serves the RSS item table through a content provider. A static UriMatcher maps each URI to a
 * code, and query, insert, update, delete and getType switch on that code, throwing
 * IllegalArgumentException for any URI they do not handle. onCreate opens the database through the
 * nested open helper and stores it in the static mDb, which every other method uses, so onCreate
 * must run first. Inserts skip articles whose link is already stored, and updates and deletes
 * notify the list and limit URIs so that cursors registered on them can reload.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider
{
    private static final String TAG = ZenNewsProvider.class.getSimpleName();
    
    // ----------------------------------------------
    // Database info
    // ----------------------------------------------
    public static final String AUTHORITY = "com.zalbevan.android.app.nfl.saintsnews.provider";

    // ----------------------------------------------
    // UriMatcher codes
    // ----------------------------------------------
    // multi (all items)
    private static final int TYPE_RSSITEM_MULTI = 0;
    // single item
    private static final int TYPE_RSSITEM_SINGLE = 1;
    // limit (top N)
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
    // min index
    private static final int TYPE_RSSITEM_MIN = 3;
    // max
    private static final int TYPE_RSSITEM_MAX = 4;
    
    
    // ----------------------------------------------
    // Members
    // ----------------------------------------------
    public static SQLiteDatabase mDb;
    /**
     * URIs that were never registered match as NO_MATCH (-1), which falls through to each switch's
     * default case.
     */
    private static UriMatcher URI_MATCHER = null;
    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
    }
    
    // ----------------------------------------------
    // ContentProvider
    // ----------------------------------------------
    @Override
    public boolean onCreate()
    {
        DatabaseHelper dbhelper = new DatabaseHelper(getContext());
        // The database is opened once and kept for the provider's lifetime; because mDb is static,
        // every instance in the process shares it.
        mDb = dbhelper.getWritableDatabase();
        return mDb != null;
    }

    @Override
    public String getType(Uri uri)
    {
        final String mime;
        // Min and max return at most one row, so they report the single-item type; the limit path
        // can return several rows, so it reports the dir type.
        switch (URI_MATCHER.match(uri)) {
        // multiple
        case TYPE_RSSITEM_MULTI:
        case TYPE_RSSITEM_MULTI_LIMIT:
            mime = ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
            break;
        // single item
        case TYPE_RSSITEM_SINGLE:
        case TYPE_RSSITEM_MIN:
        case TYPE_RSSITEM_MAX:
            mime = ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        return mime;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String tableName = null;
        String defSortOrder = null;
        String limit = null;
        
        switch (URI_MATCHER.match(uri)) {
        // all items
        case TYPE_RSSITEM_MULTI:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            defSortOrder = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            qb.setTables(tableName);
            break;
            
        // single item
        case TYPE_RSSITEM_SINGLE:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            defSortOrder = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            qb.setTables(tableName);
            qb.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + uri.getPathSegments().get(1));
            break;
            
        // top N items
        case TYPE_RSSITEM_MULTI_LIMIT:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            defSortOrder = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
            qb.setTables(tableName);
            // For rssitems/limit/10, segment 2 is 10, which SQLite applies as LIMIT 10 after
            // sorting.
            limit = uri.getPathSegments().get(2);
            
            if (Config.DEBUG) {
                Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
            }
            
            break;
            
        case TYPE_RSSITEM_MIN:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            // Ascending _ID with LIMIT 1 gives the smallest id; for ids 3, 7 and 9 that is 3, and
            // the max case below gives 9.
            defSortOrder = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
            qb.setTables(tableName);
            limit = "1";
            break;
            
        case TYPE_RSSITEM_MAX:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            defSortOrder = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
            qb.setTables(tableName);
            limit = "1";
            break;
           
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        // sorting
        String order = TextUtils.isEmpty(sortOrder) ? defSortOrder : sortOrder;
        
        // A null or empty sortOrder falls back to the case default; a plain list query, for
        // example, orders by PUB_DATE DESC, TITLE ASC. Any where clause appended above is ANDed
        // with the caller's selection.
        Cursor ret = qb.query(mDb, projection, selection, selectionArgs,
                              null, null, order, limit);
        // Registering the request URI lets a notifyChange on it tell the cursor to refresh.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        
        return ret;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // The copy leaves the caller's object untouched, and a null argument becomes an empty set.
        ContentValues cv = values == null ? new ContentValues() : new ContentValues(values);
        
        final String tableName;
        long rowId = 0;
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            tableName = ZenNewsDb.RssItemTable.TABLE_NAME;
            
            String articleLink = cv.getAsString(ZenNewsDb.RssItemTable.LINK);
            if (!TextUtils.isEmpty(articleLink)) {
                // if the article is already in db, no need to insert
                rowId = findArticleByLink(articleLink);
            }
        	
            // The insert runs only when findArticleByLink reports the link absent with a negative
            // id. A found article keeps its existing id, so feeds that repeat an article do not
            // run into LINK's UNIQUE constraint.
            if (rowId < 0) {
                rowId = mDb.insert(tableName, "", cv);
            }
            Uri rowUri = ZenNewsDb.RssItemTable.CONTENT_URI;
            if (rowId > 0) {
                rowUri = ContentUris.withAppendedId(rowUri, rowId);
            } else {
                rowUri = null;
            }
           
            return rowUri;
            
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int ret = 0;
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            // The selection and its arguments go to SQLite unchanged, so a null selection updates
            // every row.
            ret = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values,
                               selection, selectionArgs);      
            break;
        case TYPE_RSSITEM_SINGLE:
           // For rssitems/42 with the selection IS_READ=0, the clause becomes _ID=42 AND
           // (IS_READ=0); the parentheses stop an OR inside the caller's selection from widening
           // the update past that id.
           StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
           where.append("=").append(uri.getPathSegments().get(1));
           if (!TextUtils.isEmpty(selection)) {
               where.append(" AND (").append(selection).append(")");
           }
           ret = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values,
                               where.toString(), selectionArgs);          	
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }
        
        // The notification is sent even when ret is 0.
        notifyQueryUris();
        
        return ret;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        int ret = 0;
        switch (URI_MATCHER.match(uri)) {
        case TYPE_RSSITEM_MULTI:
            // A null selection deletes every row; the return value is the number of rows removed.
            ret = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, selection, selectionArgs);
            break;
        case TYPE_RSSITEM_SINGLE:
           // Builds the same id-plus-selection clause as update, for the same reason.
           StringBuilder where = new StringBuilder(ZenNewsDb.RssItemTable._ID);
           where.append("=").append(uri.getPathSegments().get(1));
           if (!TextUtils.isEmpty(selection)) {
               where.append(" AND (").append(selection).append(")");
           }
           ret = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, where.toString(), selectionArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        notifyQueryUris();
        
        return ret;
    }
    
    
    // ----------------------------------------------
    // Private methods
    // ----------------------------------------------
    /**
     * Find a particular article by its link URL.
     * 
     * @param link
     *      The url of the article to be found
     * 
     * @return Negative means article not found, otherwise returns the id of 
     *      the article in db
     */
    private long findArticleByLink(String link) {
        // -1 is the not-found value that insert tests for.
        long id = -1;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
        qb.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
        // The link is quoted as an SQL string literal, so a quote inside a URL cannot break the
        // clause.
        qb.appendWhereEscapeString(link);
        Cursor cursor = qb.query(mDb, new String[] {ZenNewsDb.RssItemTable._ID}, 
                                 null, null, null, null, null);
        if (cursor != null) {
            // LINK is UNIQUE, so at most one row matches; on an empty result moveToFirst is false
            // and id stays -1.
            if (cursor.moveToFirst()) {
                id = cursor.getLong(cursor.getColumnIndex(ZenNewsDb.RssItemTable._ID));
            }
            cursor.close();
        }
        
        return id;
    }
    
    private void notifyQueryUris() {
        ContentResolver cr = getContext().getContentResolver();
        // Both the list URI and the limit pattern URI are notified, so cursors registered on
        // either can reload.
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
        cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);	
    }

    // ----------------------------------------------
    // SQLite db handling
    // ----------------------------------------------
    private static class DatabaseHelper extends SQLiteOpenHelper
    {

        DatabaseHelper(Context context)
        {
            // The null argument selects the default cursor factory; a changed DB_VERSION triggers
            // onUpgrade the next time the database is opened.
            super(context,
                    ZenNewsDb.DB_FILE, null,
                    ZenNewsDb.DB_VERSION);
        }

        /**
         * Runs only when the database file does not exist yet, and creates RSS_ITEM from the
         * shared SQL.
         */
        @Override
        public void onCreate(SQLiteDatabase db)
        {
            if (Config.INFO) {
                Log.i(TAG, "[DatabaseHelper.onCreate()]");
            }
            
            // table: RSS_ITEM
            db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // Only the exact step from 2 to 3 keeps the table and empties its rows, leaving the
            // schema as it was.
            if (newVersion == 3 && oldVersion == 2) {
                db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
                if (Config.INFO) {
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            } else {
                // Any other step, for example 4 to 5, drops the table and rebuilds it from
                // CREATE_SQL, so every stored article is lost.
                db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
                onCreate(db);
                if (Config.INFO) {
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + ZenNewsDb.RssItemTable.TABLE_NAME);
                }
            }
        }
        
    }
}
