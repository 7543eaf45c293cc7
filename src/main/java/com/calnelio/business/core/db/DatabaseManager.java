/*
 * A single SQLiteOpenHelper over three tables. Favourites and history share one shape and use the
 * replace, delete and getAll helpers. page_info is keyed by category id. Writes use REPLACE, so
 * adding a video again overwrites its row and moves it to the top of newest-first lists. saveVideo
 * updates a row in place and keeps its position. The instance is created lazily with the
 * application Context, and each method opens the database on the caller's thread.
 */
package com.calnelio.business.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnelio.base.BaseApplication;
import com.calnelio.business.core.model.page.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库：favourites and watch history (each a video id with the video's JSON) and the paging saved
 * per category. Lists come newest first.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "video.db";
    /**
     * onCreate builds the schema for this version.
     */
    private static final int DB_VERSION = 1;
    private static final String TABLE_FAVORITE = "favorite";
    private static final String TABLE_HISTORY = "history";
    private static final String TABLE_PAGE = "page_info";

    /**
     * A lazily created shared helper. getInstance is synchronized so that concurrent first calls
     * still create only one.
     */
    private static DatabaseManager instance;

    private DatabaseManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            // The application Context means the helper never holds an Activity.
            instance = new DatabaseManager(BaseApplication.getContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The video id is UNIQUE but not the rowid, so a replaced row gets a new, highest rowid and
        // "ORDER BY rowid DESC" lists the latest write first.
        db.execSQL("CREATE TABLE " + TABLE_FAVORITE + " (video_id INTEGER UNIQUE, json TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (video_id INTEGER UNIQUE, json TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_PAGE
                + " (category_id INTEGER PRIMARY KEY, page INTEGER, read_page INTEGER, date TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean isFavorite(int videoId) {
        Cursor cursor = getReadableDatabase().query(TABLE_FAVORITE, new String[]{"video_id"},
                "video_id = ?", new String[]{String.valueOf(videoId)}, null, null, null);
        try {
            // UNIQUE on video_id allows at most one row, so a first row means the video is a
            // favourite.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * @return the new row id, or -1 on failure
     */
    public long addFavorite(int videoId, String json) {
        // REPLACE deletes any row with the same video_id and inserts a new one with a higher
        // rowid, so a re-added video comes first in getAllFavorites.
        return replace(TABLE_FAVORITE, videoId, json);
    }

    /**
     * @return the number of rows deleted
     */
    public int removeFavorite(int videoId) {
        // Returns 0 when the video was not a favourite.
        return delete(TABLE_FAVORITE, videoId);
    }

    public List<String> getAllFavorites() {
        return getAll(TABLE_FAVORITE);
    }

    /**
     * Stores the latest JSON of a video that is already a favourite.
     */
    public int saveVideo(int videoId, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // An update keeps the rowid, so the favourite keeps its place in the list. A video that is
        // not a favourite matches no rows and returns 0, and no row is inserted.
        return getWritableDatabase().update(TABLE_FAVORITE, values, "video_id = ?",
                new String[]{String.valueOf(videoId)});
    }

    /**
     * Records a play; a video played again replaces its earlier record and moves to the top.
     */
    public long addHistory(int videoId, String json) {
        return replace(TABLE_HISTORY, videoId, json);
    }

    public List<String> getAllHistoryVideos() {
        return getAll(TABLE_HISTORY);
    }

    public int deleteHistory(int videoId) {
        return delete(TABLE_HISTORY, videoId);
    }

    /**
     * @return the saved paging of the category, or page 0 with no date when none was saved
     */
    public PageInfo getPageInfo(int categoryId) {
        Cursor cursor = getReadableDatabase().query(TABLE_PAGE, new String[]{"page", "read_page", "date"},
                "category_id = ?", new String[]{String.valueOf(categoryId)}, null, null, null);
        try {
            PageInfo pageInfo;
            if (cursor.moveToFirst()) {
                // Indexes 0 and 1 follow the projection order: page, then read_page.
                pageInfo = new PageInfo(categoryId, cursor.getInt(0), cursor.getInt(1));
                pageInfo.setDate(cursor.getString(2));
            } else {
                // A category with no saved row starts at page 0, read page 0 and no date.
                pageInfo = new PageInfo(categoryId, 0, 0);
                pageInfo.setDate(null);
            }
            return pageInfo;
        } finally {
            cursor.close();
        }
    }

    public void savePageInfo(PageInfo pageInfo) {
        ContentValues values = new ContentValues();
        values.put("category_id", pageInfo.getCategoryId());
        values.put("page", pageInfo.getPage());
        values.put("read_page", pageInfo.getReadPage());
        values.put("date", pageInfo.getDate());
        // category_id is the primary key, so REPLACE overwrites the whole row. All four columns
        // are written each time, and a null date clears the stored one.
        getWritableDatabase().insertWithOnConflict(TABLE_PAGE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private long replace(String table, int videoId, String json) {
        ContentValues values = new ContentValues();
        values.put("video_id", videoId);
        values.put("json", json);
        // Returns the new rowid, or -1 when the insert fails.
        return getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private int delete(String table, int videoId) {
        // The id is bound as text, and the INTEGER affinity of video_id makes the comparison
        // numeric.
        return getWritableDatabase().delete(table, "video_id = ?", new String[]{String.valueOf(videoId)});
    }

    private List<String> getAll(String table) {
        List<String> list = new ArrayList<>();
        // Sorting by rowid descending lists the latest write first. There is no limit, so the
        // whole table is read.
        Cursor cursor = getReadableDatabase().query(table, new String[]{"json"}, null, null, null, null,
                "rowid DESC");
        try {
            while (cursor.moveToNext()) {
                // Raw JSON strings are returned. Parsing them is left to the caller.
                list.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
