/*
 * Defines the database file name and schema version, the MIME types, and the RSS item table's
 * columns, creation SQL, sort orders and content URIs. The provider matches incoming URIs against
 * the path constants, returns the MIME strings from getType and uses the sort orders as defaults.
 * Callers reach the provider through the CONTENT_* URIs. DB_VERSION goes to the open helper, so
 * raising it triggers that helper's upgrade.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {
    // ----------------------------------------------
    // Database info
    // ----------------------------------------------
    public static final int DB_VERSION = 5;
    /**
     * The open helper passes this to the framework as the SQLite file name exactly as written.
     */
    public static final String DB_FILE = "${_team?cap_first}News.db";

    
    // ----------------------------------------------
    // MIME types
    // ----------------------------------------------
    /** MIME type prefix, multiple records */
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir"; 
    /** MIME type prefix, single record */
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
    
    
    // ----------------------------------------------
    // Tables
    // ----------------------------------------------
    /**
     * RSS Items table
     */
    public static final class RssItemTable implements BaseColumns {
        public static final String TABLE_NAME = "RSS_ITEM";
        public static final String TITLE = "TITLE";
        public static final String LINK = "LINK";
        public static final String DESCRIPTION = "DESCRIPTION";
        public static final String PUB_DATE = "PUB_DATE";
        public static final String CREATOR = "CREATOR";
        public static final String IS_READ = "IS_READ";
        public static final String AUTHOR = "AUTHOR";
        public static final String CATEGORY = "CATEGORY";
        public static final String CONTENT = "CONTENT";
        
        /**
         * SQLite assigns an id to the integer primary key _ID when a row is inserted. LINK is
         * UNIQUE, so a second row with the same link fails to insert, which is why the provider
         * looks links up first.
         */
        public static final String CREATE_SQL = 
                "CREATE TABLE " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY, "
                + TITLE + " TEXT NOT NULL, "
                + LINK + " TEXT NOT NULL UNIQUE, "
                + DESCRIPTION + " TEXT, "
                + PUB_DATE + " TEXT, "
                + CREATOR + " TEXT, "
                + AUTHOR + " TEXT, "
                + CONTENT + " TEXT, "
                + IS_READ + " BOOLEAN"
                + " );";

        /**
         * getType returns the dir form for list and limit queries and the item form for single,
         * min and max queries.
         */
        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/vnd.zalbevan.rssitem";
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/vnd.zalbevan.rssitem";
        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
        
        public static final String PATH_MULTIPLE = "rssitems";
        /**
         * The matcher's # matches only a numeric segment, so rssitems/42 matches and rssitems/abc
         * does not.
         */
        public static final String PATH_SINGLE = "rssitems/#";
        // limit
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
        
        public static final String PATH_MIN_INDEX = "rssitems/min";
        public static final String PATH_MAX_INDEX = "rssitems/max";
        

        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
        /**
         * PUB_DATE is TEXT, so this ordering follows string comparison of the stored dates; rows
         * with equal dates are ordered by title from A to Z.
         */
        public static final String DEFAULT_SORT_ORDER = 
            ZenNewsDb.RssItemTable.PUB_DATE + " DESC, " +
            ZenNewsDb.RssItemTable.TITLE + " ASC";
        
        public static final Uri CONTENT_URI = 
            Uri.parse("content://" + ZenNewsProvider.AUTHORITY 
                      + "/" + PATH_MULTIPLE);
        
        /**
         * This URI is built from the pattern, so it keeps the literal #; the provider uses it only
         * as a change-notification target after updates and deletes.
         */
        public static final Uri CONTENT_LIMIT_URI = 
                Uri.parse("content://" + ZenNewsProvider.AUTHORITY 
                          + "/" + PATH_MULTIPLE_LIMIT);
        
        public static final Uri CONTENT_MIN_INDEX_URI = 
                Uri.parse("content://" + ZenNewsProvider.AUTHORITY 
                          + "/" + PATH_MIN_INDEX);
        
        public static final Uri CONTENT_MAX_INDEX_URI = 
                Uri.parse("content://" + ZenNewsProvider.AUTHORITY 
                          + "/" + PATH_MAX_INDEX);
        
    }

}
