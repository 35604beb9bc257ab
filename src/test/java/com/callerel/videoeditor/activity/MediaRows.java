/*
 * A fake media library for tests, registered under the "media" authority, whose rows live in
 * static lists that add fills and query reads. query answers from the video list when the URI path
 * contains "/video/" and from the image list otherwise, projecting each row onto the asked
 * columns; delete only records its first argument. register must run before add, since it clears
 * all three lists.
 */
package com.callerel.videoeditor.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's media library in tests: rows (id, _data, _display_name, duration) of files the test made. */
public class MediaRows extends ContentProvider {
    /**
     * Static, so rows added by the tests reach the provider instance Robolectric creates without a
     * reference to it.
     */
    static final List<Object[]> videos = new ArrayList<>();
    static final List<Object[]> images = new ArrayList<>();
    static final List<String> deleted = new ArrayList<>();

    static void register() {
        videos.clear();
        images.clear();
        deleted.clear();
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        Robolectric.buildContentProvider(MediaRows.class).create(info);
    }

    /** Makes the file and lists it as a video (duration > 0) or an image. */
    static String add(File dir, long id, String name, long duration) throws Exception {
        File file = new File(dir, name);
        // One byte is written so the file exists and is not empty.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        (duration > 0 ? videos : images).add(new Object[]{id, file.getPath(), name, duration});
        return file.getPath();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> columns = Arrays.asList("_id", "_data", "_display_name", "duration");
        MatrixCursor cursor = new MatrixCursor(projection);
        // Selection, arguments and sort are not applied: every row of the chosen list is returned
        // in the order added.
        for (Object[] row : uri.getPath().contains("/video/") ? videos : images) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Each projected column must be one of the four; any other gives indexOf -1 and
                // the array access throws.
                values[i] = row[columns.indexOf(projection[i])];
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The first selection argument is recorded and one deleted row is reported for any
        // request.
        deleted.add(args[0]);
        return 1;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
