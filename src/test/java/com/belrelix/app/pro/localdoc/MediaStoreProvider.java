/*
 * A test ContentProvider under MediaStore's authority that keeps a files table in an in-memory
 * SQLite database. Queries pass the caller's projection, selection and sort straight to SQL.
 * Inserts return a content URI under FILES built from the new row id. call files the scanned path
 * through the same add path.
 */
package com.belrelix.app.pro.localdoc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/** The device's media store, which the tests' host lacks: one in-memory table of files. */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Every insert returns an id appended to this URI, whatever URI the caller passed.
     */
    public static final Uri FILES = MediaStore.Files.getContentUri("external");
    private SQLiteDatabase db;

    /** Registers the media store; returns it so that a test can add files. */
    public static MediaStoreProvider install() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Stores the absolute path, the file's current length and the given modified time.
     * MediaStore's DATE_MODIFIED is in seconds, which is the unit call passes.
     */
    public Uri add(File file, long modified) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Files.FileColumns.SIZE, file.length());
        values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, modified);
        return insert(FILES, values);
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database, so each provider instance, one per install,
        // starts with an empty table.
        db = SQLiteDatabase.create(null);
        // Column names equal the MediaStore constants _data, _size and date_modified, so
        // ContentValues and projections map straight onto them.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_modified INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // The uri is ignored; grouping and having are not used.
        return db.query("files", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(FILES, db.insert("files", null, values));
    }

    /** MediaStore.scanFile: files the scanned file and hands back its content URI. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // arg is the scanned file's path; method and extras are not checked.
        File file = new File(arg);
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, add(file, file.lastModified() / 1000));
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
